/*
 * Renders one text message as a list row: the constructors inflate text_msg_list_item and cache
 * its views, SetTextMessageEntity fills them from a TextMessageEntity and keeps it, and
 * GetTextMessageEntity hands that same entity back, giving null until the setter has run.
 */
package com.zalrorix.ptransport.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.utils.DisplayUtils;

public class TextMessageListItem extends LinearLayout {
	
	private TextMessageEntity textMessage;
	private TextView header;
	private TextView msgDt;
	private RelativeLayout newMsgIndicator;
	private TextView details;
	
	public TextMessageListItem(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.text_msg_list_item, this);
		loadViews();
	}
	
	public TextMessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);  
        LayoutInflater.from(context).inflate(R.layout.text_msg_list_item, this);
        loadViews();
	}
	
	public void SetTextMessageEntity(TextMessageEntity tm)
	{
		this.textMessage = tm;
		String headerTxt;
		String msgDtTxt;		
		// A non-zero job id makes the header name the job, so 42 gives "From: Job #42" with the
		// date prefixed by " - "; otherwise the sender's username heads the row.
		if (textMessage.getTextMsgJobId() != 0) {
			headerTxt = "From: Job #" + textMessage.getTextMsgJobId();
			msgDtTxt = " - " + DisplayUtils.formatDateAsDDMMYYHHMM(tm.getTextMsgReceivedDateTime());
		}
		else {
			headerTxt = textMessage.getTextMsgFromUsername();
			msgDtTxt = DisplayUtils.formatDateAsDDMMYYHHMM(tm.getTextMsgReceivedDateTime());
				
		}
		
		header.setText(headerTxt);
		msgDt.setText(msgDtTxt);
		
		String details = textMessage.getTextMsgText();
		// Texts over 100 characters are cut to 97 plus "...", so the preview is at most 100
		// characters; a text of exactly 100 is left whole.
		if (details.length() > 100) {
			details = details.substring(0, 97) + "..."; 
		}
		// The indicator shows while the message has no read date.
		newMsgIndicator.setVisibility(textMessage.getTextMsgReadDateTime() == null ? View.VISIBLE :  View.GONE);		
		this.details.setText(details);
	}	
		
	public TextMessageEntity GetTextMessageEntity()
	{
		return textMessage;
	}		
	private void loadViews() {
		header = (TextView)findViewById(R.id.msg_from_txt);			
		msgDt = (TextView)findViewById(R.id.msg_received_dt_txt);
		newMsgIndicator = (RelativeLayout)findViewById(R.id.fip_mandatory_item_indicator_layout);
		details = (TextView)findViewById(R.id.msg_detail_txt);	
	}
}
