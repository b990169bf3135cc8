/*
 * Shows a fixed help guide for custom orders, reusing the agreement layout and a back button that
 * closes the screen. onCreate inflates the layout, registers this activity as the back image's
 * click listener, fills the text view with the HTML from getAgreementStr, and then sets the title
 * from a string resource. The guide text is built in code rather than read from resources, so
 * changing it means editing the appended lines.
 */
package com.evvaria.custom;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.StatActivity;
import com.evvaria.utils.StringUtils;

/**
 * Acts as its own click listener, so onClick has to tell views apart by id.
 */
public class ActivityCustomHelp extends StatActivity implements View.OnClickListener {

	ImageView backBtn;
	TextView agreementTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain back_btn_image, agreement_tv and title_tv; if an id is missing,
		// findViewById returns null and the calls below would throw.
		setContentView(R.layout.activity_agreement);

		this.backBtn = (ImageView) findViewById(R.id.back_btn_image);
		backBtn.setOnClickListener(this);

		this.agreementTv = (TextView) findViewById(R.id.agreement_tv);

		// The text goes through Html.fromHtml, so line breaks must be <br> and indentation &nbsp;,
		// because HTML collapses plain newlines, tabs and runs of spaces.
		agreementTv.setText(Html.fromHtml(getAgreementStr()));

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		// Replaces the title held by the shared layout so that it reads as this help screen.
		titleTv.setText(StringUtils.getString(R.string.custom_help));
	}

	/**
	 * Every entry ends in <br> so the next one starts on a new line. Sub-items are indented with
	 * four &nbsp;, since leading spaces would be collapsed.
	 */
	private String getAgreementStr() {
		// Entries are appended in display order, forming two numbered sections with indented
		// sub-items.
		StringBuffer sb = new StringBuffer();
		sb.append("一、发布定制<br>");
		sb.append("1.	有字画定制需求者在按“+”点击发布定制进入发布定制界面。<br>");
		sb.append("2.	进入发布定制界面填写需求信息，价格，时限等。<br>");
		sb.append("3.	信息进入定制广场。<br>");
		sb.append("4.	提交定金，该用户头标显示已交定金，如有异常发生，众墨承诺定金百分百赔付。<br>");
		sb.append("5.	字画家在定制广场寻找可以提供服务的定制然后投标。<br>");
		sb.append("6.	定制需求者的订单界面会看到5个投标位置，5个满可以踢掉一个让其它进来，如果有满意的可以直接定标进入定制阶段，如限时未有投标者该标作废，定金退回定制需求者。<br>");
		sb.append("7.	投标确定后供需双方私聊确定定制方案。<br>");
		sb.append("8.	字画家定期将字画进展照片反馈给需求方。<br>");
		sb.append("9.	创作完成后字画家将定稿照和作者与照片合影发给需求方。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（1）	如需求方满意，字画家按照邮寄地址将作品包装好寄给需求方。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（2）	如需求放不满意，字画家再根据要求修改。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（3）	如修改三次仍然不满意则进入仲裁阶段，由众墨进行人工仲裁。众墨仲裁作品达到要求则定制款汇给字画家，如作品达不到要求则定制款全额退化给需求者，交易取消。<br>");
		sb.append("10.	 双方就作品达成一致后，字画家按照地址将作品包装好邮寄出去。<br>");
		sb.append("11.	 需求方收到作品后打开验收。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（1）	 验收满意点击确认收货并评价，众墨将定制款汇给字画家。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（2）	 验收不满意，如是物流问题寻求物流赔偿，定金押在众墨待理赔完成后汇给字画家。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（3）	如是图与物不符申请众墨仲裁。<br>");
		sb.append("12.	 众墨仲裁作品达到要求则定制款汇给字画家，如作品达不到要求则定制款全额退还给需求者。<br>");
		// With the previous entry's trailing <br>, this leading <br> leaves one blank line between
		// the two sections.
		sb.append("<br>二、	邀约定制<br>");
		sb.append("1.	 需求者欣赏某字画家的作品后希望定制该字画家的作品需点击邀约定制。<br>");
		sb.append("2.	 进入邀约定制界面后需求者填写需求描述、价格、时间等信息。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（1）	字画家收到邀约后点击拒绝邀约则该定制失效。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（2）	字画家收到邀约后点击接受邀约则进入定制阶段。<br>");
		sb.append("3.	投标确定后供需双方私聊确定定制方案。<br>");
		sb.append("4.	字画家定期将字画进展照片反馈给需求方。<br>");
		sb.append("5.	创作完成后字画家将定稿照和作者与照片合影发给需求方。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（1）如需求方满意，字画家按照邮寄地址将作品包装好寄给需求方。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（2）如需求方不满意，字画家再根据要求修改。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（3）如修改三次仍然不满意则进入仲裁阶段，由众墨进行人工仲裁。众墨仲裁作品达到要求则定制款汇给字画家，如作品达不到要求则定制款全额退化给需求者，交易取消。<br>");
		sb.append("6.	 双方就作品达成一致后，字画家按照地址将作品包装好邮寄出去。<br>");
		sb.append("7.	 需求方收到作品后打开验收。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（1）验收满意点击确认收货并评价，众墨将定制款汇给字画家。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（2）验收不满意，如是物流问题寻求物流赔偿，定金押在众墨待理赔完成后汇给字画家。<br>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;（3）如是作品与需求不符申请众墨仲裁。<br>");
		sb.append("8.	 众墨仲裁作品达到要求则定制款汇给字画家，如作品达不到要求则定制款全额退还给需求者。<br>");
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_btn_image:
			// Closes this activity.
			this.finish();
			break;

		// Any other id is ignored, since the back image is the only view registered with this
		// listener.
		default:
			break;
		}
	}

}
