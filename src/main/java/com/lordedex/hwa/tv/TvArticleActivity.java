/*
 * Lists one category's articles and subcategories in a grid and drills down on tap. onCreate reads
 * categoryId and pathName from the extras and posts the id to the server. Gson parses the JSON
 * reply into a list of Article, which feeds TvArticleAdapter and is kept in items so onItemClick
 * can map a grid position back to its Article. A folder entry (typeId 0) opens another instance of
 * this activity one level deeper, and any other entry opens TvArticleDetailActivity. onDestroy
 * empties the adapter and its image loader.
 */
package com.lordedex.hwa.tv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lordedex.hwa.R;
import com.lordedex.hwa.base.Article;
import com.lordedex.hwa.util.Const;
import com.lordedex.hwa.util.HttpUtil;
import com.lordedex.hwa.util.HttpUtilListener;
import com.lordedex.hwa.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TvArticleActivity extends TvBaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Defaults apply when the activity starts without extras; in that case 0 is the id sent to the
	 * server.
	 */
	private int categoryId = 0;
	private String pathName = "书法文库";

	private TextView tvTitle;
	private GridView gvArticleContent;
	private TvArticleAdapter adapter;
	private List<Article> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_tv_article);

			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				this.categoryId = bundle.getInt("categoryId", 0);
				this.pathName = bundle.getString("pathName", "书法文库");
			}

			tvTitle = (TextView) findViewById(R.id.tvTitleTv);
			tvTitle.setText(this.pathName);

			gvArticleContent = (GridView) findViewById(R.id.gvArticleContentTv);

			// 200 by 200 is the size passed to the adapter's ImageLoader for the grid icons.
			this.adapter = new TvArticleAdapter(TvArticleActivity.this,
					R.layout.article_item_tv, 200, 200);
			gvArticleContent.setAdapter(adapter);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("categoryId", String
					.valueOf(categoryId)));

			HttpUtil.doPost(TvArticleActivity.this, "加载中",
					"/hw/articleService/findCategoryAndArticleByCategoryId.action",
					params, new HttpUtilListener() {

						@Override
						public void onFinish(String response) {
							try {
								if (!Utils.isEmpty(response)) {
									// Dates in the reply are parsed with Const.DATETIME_FORMAT. An
									// empty reply skips parsing and leaves the grid empty.
									Gson gson = new GsonBuilder()
											.setDateFormat(Const.DATETIME_FORMAT)
											.create();

									items = gson
											.fromJson(
													response,
													new TypeToken<List<Article>>() {
													}.getType());

									adapter.addAll(items);
								}
							} catch (Exception ex) {
								Log.e("TvArticleActivity", ex.getMessage(), ex);
							}
						}

						@Override
						public void onError(Exception ex) {
							Log.e("TvArticleActivity",
									"服务端错误：" + ex.getMessage(), ex);
						}

					});

			gvArticleContent.setOnItemClickListener(this);

		} catch (Exception ex) {
			Log.e("TvArticleActivity", ex.getMessage(), ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {

			// Clears only when something was loaded; clearEx also releases the adapter's image
			// loader before emptying the list.
			if (adapter.getCount() > 0) {
				adapter.clearEx();
			}

		} catch (Exception ex) {
			Log.e("TvArticleActivity", ex.getMessage(), ex);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			switch (parent.getId()) {
			case R.id.gvArticleContentTv:

				if (items.size() > 0) {

					Article a = items.get(position);

					// The tapped cell's ViewHolder already carries the file name, URL and date
					// that the adapter derived from the article content, so they are not
					// recomputed here.
					TvArticleAdapter.ViewHolder vh = (TvArticleAdapter.ViewHolder) view.getTag();
					if (vh != null) {
						if (a.getTypeId() == 0) {
							Intent intent = new Intent(TvArticleActivity.this,
									TvArticleActivity.class);

							Bundle bundle = new Bundle();
							bundle.putInt("categoryId", a.getId());
							// The title path grows by a backslash per level. For example, a
							// pathName of A and a tapped item titled B gives A\B as the next
							// screen's title.
							bundle.putString("pathName", pathName + "\\"
									+ vh.itemText.getText());

							intent.putExtras(bundle);
							startActivity(intent);
						} else {

							Intent intent = new Intent(TvArticleActivity.this,
									TvArticleDetailActivity.class);

							Bundle b = new Bundle();
							// The three file extras are passed only when all of them were derived.
							// Otherwise the detail screen receives just the article and hides its
							// preview image.
							if (!Utils.isEmpty(vh.fileName)
									&& !Utils.isEmpty(vh.url)
									&& vh.lastModified != null) {
								b.putString("fileName", vh.fileName);
								b.putString("imageUrl", vh.url);
								b.putLong("lastModified",
										vh.lastModified.getTime());
							}

							b.putSerializable("article", a);
							intent.putExtras(b);
							startActivity(intent);
						}
					}
				}

				break;
			}

		} catch (Exception ex) {
			Log.e("TvArticleActivity", ex.getMessage(), ex);
		}
	}
}
