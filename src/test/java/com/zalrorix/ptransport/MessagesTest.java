/*
 * Runs the text-message screens end to end, with a signed-in Stage built through VehicleChecksTest
 * before each test and stopped after it. Messages arrive as pushes from stage.dispatch, and
 * receive waits until TextMessagesManager has stored each one. openList and open then reach a
 * message by tapping its row in the list. The assertions check the screen text, the JSON the
 * dispatch server received, and the app's own outgoing queue through queued.
 */
package com.zalrorix.ptransport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.zalrorix.ptransport.entityManagers.TextMessagesManager;
import com.zalrorix.ptransport.enums.MessageType;
import com.zalrorix.ptransport.messages.MessageManager;
import com.zalrorix.ptransport.ui.NewTextMessageActivity;
import com.zalrorix.ptransport.ui.TextMessageDetails;
import com.zalrorix.ptransport.ui.TextMessageListActivity;
import com.zalrorix.ptransport.ui.controls.TextMessageListItem;
import com.zalrorix.ptransport.utils.NotificationUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.host.FreshProcess;
import standin.host.Host;
import standin.host.Stage;

@RunWith(FreshProcess.class)
public class MessagesTest {

	private Stage stage;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// The stage is brought to sign-in first, and signIn then completes sign-in on that same
		// stage, so host is read from it before any step uses it.
		stage = VehicleChecksTest.toSignIn();
		host = stage.host;
		VehicleChecksTest.signIn(stage);
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs @After whether the test passed or failed, so every test's stage is stopped.
		stage.stop();
	}

	@Test
	public void pushedMessageIsListedReadReceiptSentOnceAndDeleteRemovesIt() throws Exception {
		receive("text_message", 8001);
		openList();
		assertTrue(host.screenText(), host.screenText().contains("Control") && host.screenText().contains("Please call control when clear."));
		open(8001);
		assertTrue(host.screenText(), host.screenText().contains("Please call control when clear."));
		// Opening the message must have sent a DOMESSAGEREAD whose TextMsgSendId is this message's
		// send id, 8001.
		assertEquals(8001, VehicleChecksTest.sent(stage, MessageType.DOMESSAGEREAD, j -> true).get(0).getInt("TextMsgSendId"));
		// The receipt must also leave MessageManager's outgoing queue within 5000. Otherwise the
		// reopen check below could count the first receipt rather than a new one.
		assertTrue(host.waitFor(() -> queued(MessageType.DOMESSAGEREAD) == 0, 5000));
		host.click(R.id.footer_return);
		open(8001);
		// Reopening a message that has already been read queues no second receipt.
		assertEquals(0, queued(MessageType.DOMESSAGEREAD));

		host.clickText("Delete");
		host.click(R.id.prompt_yes_btn);
		// Confirming the delete returns to the list screen.
		assertNotNull(host.waitForActivity(TextMessageListActivity.class, 5000));
		// The deleted message was the only one, so the empty-list layout shows and the row
		// container has no children.
		assertTrue(host.view(R.id.text_message_list_empty_lyt).isShown());
		assertEquals(0, ((ViewGroup) host.view(R.id.messageDetailContainer)).getChildCount());
		// Across both opens the dispatch server got exactly one read receipt.
		assertEquals(1, stage.dispatch.received().stream().filter(m -> m.type == MessageType.DOMESSAGEREAD.getMessageTypeId()).count());
	}

	@Test
	public void newMessageFromAPresetTextReachesDispatch() throws Exception {
		openList();
		host.clickText("New");
		assertNotNull(host.waitForActivity(NewTextMessageActivity.class, 5000));
		stage.select(R.id.preset_msg_spinner, "Running late");
		host.clickText("Send");

		// The preset picked as "Running late" is sent as its full text, with TextMsgJobId 0
		// because the new message is not tied to any job.
		JSONObject sent = VehicleChecksTest.sent(stage, MessageType.SENDMESSAGE, j -> true).get(0);
		assertEquals("Running about 15 minutes late", sent.getString("TextMsgTxt"));
		assertEquals(11, sent.getInt("VehicleId"));
		assertEquals(0, sent.getInt("TextMsgJobId"));
	}

	@Test
	public void typedReplyCarriesTheJobAndIsRefusedWhereTheMessageForbidsIt() throws Exception {
		receive("text_message_no_reply", 8003);
		openList();
		open(8003);
		host.clickText("Reply");
		// The message pushed as text_message_no_reply refuses a reply: the disabled notice shows
		// and TextMessageDetails stays on top.
		assertTrue(host.screenText(), host.screenText().contains(host.app.getString(R.string.message_replies_disabled)));
		assertTrue(host.top() instanceof TextMessageDetails);
		host.clickText("OK");
		host.click(R.id.footer_return);

		receive("text_message_job", 8002);
		// Tapping the new-message notification opens the received job message, whose subject names
		// job 5002.
		host.tapNotification(NotificationUtils.NOTIFICATION_NEW_TEXT_MESSAGE);
		assertTrue(host.screenText(), host.screenText().contains("Received: Job #5002"));
		host.clickText("Reply");
		assertNotNull(host.waitForActivity(NewTextMessageActivity.class, 5000));
		assertTrue(host.screenText().contains("Subject: Job #5002"));
		host.type(R.id.messageText, "Ready in five minutes");
		host.clickText("Send");

		JSONObject sent = VehicleChecksTest.sent(stage, MessageType.SENDMESSAGE, j -> true).get(0);
		assertEquals("Ready in five minutes", sent.getString("TextMsgTxt"));
		// A reply carries the job id of the message it answers, 5002 here.
		assertEquals(5002, sent.getInt("TextMsgJobId"));
	}

	/** The stand-in pushes a text message; waits until the app has stored it. */
	private void receive(String push, int sendId) throws Exception {
		stage.dispatch.push(push);
		// The wait ends as soon as the message with this send id is in TextMessagesManager, or
		// fails after 20000.
		assertTrue(host.waitFor(() -> TextMessagesManager.getInstance().getMessageByMsgSendId(sendId) != null, 20000));
	}

	private void openList() {
		host.clickText("Messages");
		assertNotNull(host.waitForActivity(TextMessageListActivity.class, 5000));
	}

	/** Taps the message's row in the list, once the list shows it. */
	private void open(int sendId) {
		// A one-element array lets the waitFor lambda store the matched row, because a lambda
		// cannot assign a local variable.
		View[] row = {null};
		assertTrue(host.waitFor(() -> {
			ViewGroup rows = host.view(R.id.messageDetailContainer);
			for (int i = 0; i < rows.getChildCount(); i++) {
				// Every child of the container is cast to TextMessageListItem. The loop does not
				// stop at a match, so the last matching row is kept.
				if (((TextMessageListItem) rows.getChildAt(i)).GetTextMessageEntity().getTextMsgSendId() == sendId) row[0] = rows.getChildAt(i);
			}
			return row[0] != null;
		}, 5000));
		((ViewGroup) row[0]).getChildAt(0).performClick();
		assertNotNull(host.waitForActivity(TextMessageDetails.class, 5000));
	}

	/**
	 * Counts the messages of one type still queued in MessageManager.
	 */
	private static long queued(MessageType type) {
		try {
			return MessageManager.getInstance().getAllMessages().stream().filter(m -> m.getMsgType() == type).count();
		} catch (Exception e) {
			// The checked exception is wrapped so that queued can be called inside a waitFor
			// lambda.
			throw new IllegalStateException(e);
		}
	}
}
