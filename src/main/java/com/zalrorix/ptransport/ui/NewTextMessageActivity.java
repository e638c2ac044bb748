/*
 * Lets the driver write a text message, optionally fill the box from a preset, and store it as
 * outgoing through TextMessageEntity. When the launching intent carries a "sendMessageJobId"
 * extra, the message is tied to that job and a subject line shows the job number; otherwise it is
 * stored without a job. Sending a non-blank message or pressing return closes the screen.
 */
package com.zalrorix.ptransport.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrorix.ptransport.R;
import com.zalrorix.ptransport.dbentities.PresetTextMessageEntity;
import com.zalrorix.ptransport.dbentities.TextMessageEntity;
import com.zalrorix.ptransport.entityManagers.PresetTextMessageManager;

public class NewTextMessageActivity extends BaseActivity {
	private EditText messageText;
	private TextView messageTittle;
	/**
	 * Stays 0 when the intent has no job id extra, and onSendClicked reads 0 as "no job".
	 */
	private int messageJobId;
	private Spinner preset_msg_spinner;
	
	public NewTextMessageActivity() {
        super(R.string.new_text_message_title, false, false, false);
    }
	
	@Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_new_text_message);
        
        messageText = (EditText)findViewById(R.id.messageText);
        
        //Select preset messages
        preset_msg_spinner = (Spinner)findViewById(R.id.preset_msg_spinner);
        ArrayAdapter<PresetTextMessageEntity> spinnerArrayAdapter = new ArrayAdapter<PresetTextMessageEntity>(this, R.layout.spinner_layout, PresetTextMessageManager.getInstance().getAllPresetTextMessages());
        // The placeholder with an empty message sits at position 0, so the spinner opens on a
        // prompt rather than on the first real preset.
        spinnerArrayAdapter.insert(new PresetTextMessageEntity("Preset Messages", ""), 0);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        preset_msg_spinner.setAdapter(spinnerArrayAdapter);
        
        preset_msg_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean initialSelection = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            	// The first callback comes from the spinner's own layout, not from the user.
            	if (initialSelection) {
            		initialSelection = false;
            		return;
            	}
            	
            	// Picking the placeholder later sets the box to its empty message, which clears
            	// any typed text.
            	PresetTextMessageEntity text = (PresetTextMessageEntity) parent.getSelectedItem();
            	messageText.setText(text.getMessage());
            	hideSoftKeyboard(messageText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        Intent intent = getIntent();
        
        if(intent.getStringExtra("sendMessageJobId") != null){
        	// A non-numeric extra makes parseInt throw here, before the subject line is shown.
        	messageJobId = Integer.parseInt(intent.getStringExtra("sendMessageJobId"));
        	messageTittle = (TextView)findViewById(R.id.messageTittle);
        	messageTittle.setVisibility(View.VISIBLE);
        	messageTittle.setText("Subject: Job #" + messageJobId);
        }
        
        showSoftKeyboard(messageText);
        
    }
	
	public void onSendClicked(View v){
        String msgText = messageText.getText().toString().trim();
        // Whitespace-only input such as "   " trims to length 0, so nothing is stored and the
        // screen just closes.
        if (msgText.length() > 0) {

            try {
                if(messageJobId != 0)
                    TextMessageEntity.CreateOutoingMessage(getVehicleId(), messageJobId, msgText);
                else
                    TextMessageEntity.CreateOutoingMessage(getVehicleId(), msgText);
            } catch (RuntimeException e) {
                // The message could not be stored; it stays in the box to send again.
                displayUserMessage(R.string.general_error_message, false);
                return;
            }
            displayUserMessage(R.string.new_message_sent, true);
        }
       
        // Reached after a successful store or for blank text; the early return on failure keeps
        // the screen open instead.
        finish();
    }
    
	@Override
    protected void onPreviousButtonClicked() {
        //Intentionally left blank
    }

    @Override
    protected void onNextButtonClicked() {
        //Intentionally left blank
    }

	public void onReturnClicked(View v) {
		finish();
		
	}
}
