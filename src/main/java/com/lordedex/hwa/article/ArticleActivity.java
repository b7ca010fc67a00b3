/*
 * Shows one level of a category tree of articles in a grid, loaded from the server by categoryId,
 * and moves down a level when a row is tapped. Each instance reads categoryId and pathName from
 * its intent extras, titles itself with the path and posts the id to the article service. The
 * parsed list is kept in items and also added to the adapter. Tapping a folder (typeId 0) starts
 * another ArticleActivity with the child id and a longer path. Any other type opens
 * ArticleDetailActivity with the article and, when the tapped row holds them, its file name, URL
 * and modification time.
 */
package com.lordedex.hwa.article;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.BaseActivity;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ArticleActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "ArticleActivity";

	/**
	 * The constructor defaults are used when the intent carries no extras bundle.
	 */
	private int categoryId;
	private String pathName;
	private GridView gvArticle;
	private ArticleAdapter adapter;
	/**
	 * Kept alongside the adapter so onItemClick can map a grid position to its Article; it is
	 * assigned only when a non-empty reply is parsed.
	 */
	private List<Article> items;

	public ArticleActivity() {
		super();

		this.categoryId = 0;
		this.pathName = "书法文库";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// 设置内容
			setContentView(R.layout.activity_article);

			// 设置标题栏
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// 获取Intent参数
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Missing keys inside a present bundle fall back to the same defaults as the
				// constructor.
				this.categoryId = bundle.getInt("categoryId", 0);
				this.pathName = bundle.getString("pathName", "书法文库");
			}

			// 设置标题
			setTitle(this.pathName);

			// 获取控件
			gvArticle = (GridView) findViewById(R.id.gvArticle);

			// 创建指定的Adpater
			adapter = new ArticleAdapter(this, R.layout.article_item, 100, 100);

			// 设置Adapter
			gvArticle.setAdapter(adapter);

			// 创建集合保存查询参数
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The id is sent as a decimal string; for example, 12 goes out as "12".
			pairs.add(new BasicNameValuePair("categoryId", String
					.valueOf(categoryId)));

			// 获取记录列表
			HttpUtil.doPost(this, "加载中",
					"/hw/articleService/findCategoryAndArticleByCategoryId.action",
					pairs, new HttpUtilListener() {
						// The reply is parsed as a JSON array of Article, with dates read in
						// Const.DATETIME_FORMAT. An empty reply leaves the grid empty, and a parse
						// error is only logged.
						@Override
						public void onFinish(String response) {
							try {
								if (!Utils.isEmpty(response)) {
									// 定义查询对象
									Type listType = new TypeToken<List<Article>>() {
									}.getType();

									// 定义GSON
									Gson gson = new GsonBuilder()
											.setDateFormat(
													Const.DATETIME_FORMAT)
											.create();

									// JSON串转换为对象
									items = gson.fromJson(response, listType);

									// 添加记录
									adapter.addAll(items);
								}
							} catch (Exception ex) {
								Log.e(TAG, ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception ex) {
							// Errors are only logged, so the grid just stays empty.
							Log.e(TAG, "服务端错误：" + ex.getMessage(), ex);
						}
					});

			// 设置事件
			gvArticle.setOnItemClickListener(this);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// clearEx releases the adapter's image loader as well as its rows, but only runs when
			// rows were loaded.
			if (adapter.getCount() > 0) {
				adapter.clearEx();
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Only gvArticle clicks are handled. Position indexes items directly because the
			// adapter was filled from that same list, in the same order.
			switch (parent.getId()) {
			case R.id.gvArticle:
				// 获取对应记录
				if (items.size() > 0) {
					// 获取记录
					Article a = items.get(position);

					// The holder supplies the displayed title and the file fields the adapter
					// derived for this row, rather than recomputing them from the Article.
					ArticleAdapter.ViewHolder holder = (ArticleAdapter.ViewHolder) view.getTag();
					if (holder != null) {
						if (a.getTypeId() == 0) {// 如果是目录则进入子记录
							Intent intent = new Intent(this,
									ArticleActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("categoryId", a.getId());
							// The path grows by a backslash per level; for example, "书法文库" plus a
							// folder titled X becomes "书法文库\X".
							bundle.putString("pathName", pathName + "\\"
									+ holder.itemText.getText());
							intent.putExtras(bundle);
							startActivity(intent);
						} else {// 进入内容查看
							Intent intent = new Intent(this,
									ArticleDetailActivity.class);
							Bundle bundle = new Bundle();
							// File extras are added only when all three are present, while the
							// serialized Article is always passed.
							if (!Utils.isEmpty(holder.fileName)
									&& !Utils.isEmpty(holder.url)
									&& holder.lastModified != null) {
								bundle.putString("fileName", holder.fileName);
								bundle.putString("imageUrl", holder.url);
								bundle.putLong("lastModified",
										holder.lastModified.getTime());
							}
							bundle.putSerializable("article", a);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
				break;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
