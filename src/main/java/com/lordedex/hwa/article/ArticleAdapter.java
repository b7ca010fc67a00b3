/*
 * Binds Article rows to a grid item layout with an icon and a title, choosing the icon by typeId:
 * 0 folder, 2 doc, 3 video, and any other type the article's own icon or a generic image. Rows are
 * recycled through a ViewHolder stored in the view tag. The holder also records the file name, URL
 * and modification time derived from the article content, so click handlers can read them from the
 * tapped view. The ImageLoader built in the constructor is sized by the given width and height and
 * is released along with the rows in clearEx.
 */
package com.lordedex.hwa.article;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.util.ImageLoader;
import com.lordedex.hwa.util.Utils;

import java.util.Date;

public class ArticleAdapter extends ArrayAdapter<Article> {
	private static final String TAG = "ArticleAdapter";

	// 布局标识
	private int resourceId;

	// 图像加载对象
	private ImageLoader il;

	/**
	 * textViewResourceId is the row layout to inflate; width and height are used only by the
	 * ImageLoader.
	 */
	public ArticleAdapter(Context context, // 上下文
			int textViewResourceId, // 每个子项布局标识(每个子项布局应该包含一个TextView用于显示文本)
			int width, // 图像显示宽度
			int height // 图像显示高度
	) {
		super(context, textViewResourceId);

		try {
			// 保存标识
			resourceId = textViewResourceId;

			// 创建图像加载对象
			il = new ImageLoader(context, width, height, false);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;

		try {
			// 获取对应记录
			Article a = getItem(position);
			// 该函数会被调用多次，始终为第position项参数赋值
			ViewHolder vhr;
			if (convertView == null) {// 该子项是首次加载
				// Inflated with a null parent, so the layout parameters of the row's root are not
				// applied.
				view = LayoutInflater.from(getContext()).inflate(resourceId,
						null);
				vhr = new ViewHolder();
				vhr.itemText = (TextView) view.findViewById(R.id.itemText);
				vhr.itemImage = (ImageView) view.findViewById(R.id.itemImage);
				view.setTag(vhr);
			} else {// 该子项被存储过，无需重复调用
				view = convertView;
				vhr = (ViewHolder) view.getTag();
			}
			// 回收的子项不保留前一项的文件
			vhr.fileName = null;
			vhr.url = null;
			vhr.lastModified = null;

			// 判断类型
			if (a.getTypeId() == 0) {
				vhr.itemText.setText(a.getTitle());
				il.loadRes(vhr.itemImage, "folder");
			} else if (a.getTypeId() == 2) {
				vhr.itemText.setText(a.getTitle());

				// 获取内容
				String content = a.getContent();
				// Only non-empty content fills the file fields; otherwise the nulls set above
				// remain, and the detail screen is opened without file extras.
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					vhr.lastModified = a.getLastModified();
				}

				// 加载文档图标
				il.loadRes(vhr.itemImage, "doc");
			} else if (a.getTypeId() == 3) {
				vhr.itemText.setText(a.getTitle());

				// 获取内容
				String content = a.getContent();
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					vhr.lastModified = a.getLastModified();
				}

				// 加载视频图标
				il.loadRes(vhr.itemImage, "video");
			} else {
				vhr.itemText.setText(a.getTitle());

				// 加载图像
				String icon = a.getIcon();
				// Other types load their own icon by the file name and URL derived from the icon
				// path, passing the article's lastModified. When no icon is set they show the
				// generic image.
				if (Utils.isEmpty(icon)) {
					il.loadRes(vhr.itemImage, "img");
				} else {
					// 获得文件名称
					String fileName = Utils.toFileName(icon);
					String url = Utils.toUrl(icon);
					il.loadUrl(vhr.itemImage, fileName, url,
							a.getLastModified());
				}

				// 设置文件名称
				String content = a.getContent();
				if (!Utils.isEmpty(content)) {
					vhr.fileName = Utils.toFileName(content);
					vhr.url = Utils.toUrl(content);
					vhr.lastModified = a.getLastModified();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		return view;
	}

	/**
	 * Releases the loader first, then empties the list; il is null only if loader creation threw
	 * in the constructor.
	 */
	public void clearEx() {
		if (il != null) {
			il.clearEx();
		}

		clear();
	}

	// 该类用于缓存子项视图，以优化列表
	class ViewHolder {
		TextView itemText;
		ImageView itemImage;

		/**
		 * Set only for rows whose content is non-empty, and read back by ArticleActivity when the
		 * row is tapped.
		 */
		String fileName;

		String url;
		Date lastModified;
	}
}
