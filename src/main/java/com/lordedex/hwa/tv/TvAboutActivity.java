/*
 * Shows a fixed about screen. On creation it inflates the layout, builds a block of version and
 * contact HTML, and hands it to the single TextView through Html.fromHtml. Any failure during
 * setup is logged rather than thrown, so the screen can stay blank.
 */
package com.lordedex.hwa.tv;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.lordedex.hwa.R;
import com.lordedex.hwa.util.Const;

public class TvAboutActivity extends TvBaseActivity {

	private TextView tvAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			setContentView(R.layout.activity_tv_about);

			this.tvAbout = (TextView) findViewById(R.id.tvAbout);

			String html = makeHtml();
			this.tvAbout.setText(Html.fromHtml(html));

		} catch (Exception ex) {
			Log.e("TvAboutActivity", ex.getMessage(), ex);
		}
	}

	private String makeHtml() {
		final String br = "<br>";
		// Only the version and build values come from Const; the rest is literal text. Lines are
		// joined with the br tag because Html.fromHtml treats plain newlines as spaces.
		String html = "<h3><font color='#ff0000' face='楷体'>书法e学宝</font></h3>"
				+ "发布版本：V" + Const.VERSION_T + br + "构建版本："
				+ Const.VERSION_T_BUILD + "<br><br>"
				+ "版权所有：示范样板企业" + br + "公司地址：示范省样板市演示区测试路1号"
				+ br + "联系电话：0000—00000001" + "     0000—00000002" + br
				+ "传真号码：0000—00000002" + br + "400电话：400—0000—000" + br
				+ "销售部电话：10000000000" + br + "联系人：示例" + br
				+ "QQ：10000001" + "        10000002" + "       10000003"
				+ "         10000004" + br + "官方微信：示例官方号" + "        微信号：example_id" + br
				+ "网址：www.site-one.example" + "   www.site-two.example" + br;

		return html;
	}
}
