/*
 * Bottom bar of a live room combining the chat input box, a speak-to target picker, a
 * private-speech checkbox, an expression panel and gift and menu buttons. onFinishInflate wires
 * the views, assigns editText and expressionPanel and registers with EventCenter for six event
 * types, so it must run before any handler here; onDetachedFromWindow unregisters. The chosen
 * target and the private lock live in LiveRoomState, shared beyond this view, and secretMode
 * mirrors the checkbox. updateInputHint turns that state into the hint and target label, and
 * updateSendButton swaps the gift tool and send button as keyboard, panel and text change.
 */
package com.brirovio.android.beauty.widget.live.bottom;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirovio.android.beauty.LiveViewUtils;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.config.ChatMenuItems;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.ChatUserInfo;
import com.brirovio.android.beauty.lib.model.Message;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.AppHelper;
import com.brirovio.android.beauty.lib.util.AudienceHelper;
import com.brirovio.android.beauty.lib.util.ChatSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.TargetSelectorPopup;
import com.brirovio.android.beauty.lib.widget.animation.AnimationFactory;
import com.brirovio.android.beauty.lib.widget.strings.CommonStrings;
import com.brirovio.android.beauty.lib.widget.expression.ExpressionPanel;
import com.brirovio.android.beauty.widget.live.LiveMenuDialog;
import com.umeng.a.a_2;

public class LiveBottomArea extends LinearLayout implements View.OnClickListener,
		DataListener, TargetSelectorPopup.OnTargetSelectListener, TargetSelectorPopup.OnTargetDismissListener {

	/**
	 * Static, so the flag is shared by every instance. It is true while the target popup is open,
	 * and it keeps the target row visible when the keyboard closes.
	 */
	private static boolean targetMenuShown = false;
	/**
	 * Whether the next message is private; set from the checkbox, from incoming message events,
	 * and from LiveRoomState at inflate time.
	 */
	private boolean secretMode;

	/**
	 * Time of the last logged-out touch on the input box that showed the login dialog, used to
	 * suppress repeats.
	 */
	private long lastTouchTime;

	private EditText editText;
	private ExpressionPanel expressionPanel;

	public LiveBottomArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Writes the hint and the target label for the given target. A non-null target also sets the
	 * room lock to secretMode and is stored in LiveRoomState. A null target only shows the default
	 * hint and leaves stored state alone, and logged-out users always get the unlogged hint.
	 */
	private void updateInputHint(Message.To to, boolean secretMode) {
		if (LoginHelper.isLoggedIn()) {
			if (to != null ) {
				Context context = getContext();
                // Set first so the isRoomLocked check below sees the requested mode.
                LiveRoomState.setRoomLocked(secretMode);

                String toText = context.getString(R.string.to_separation1);
				// A null nickname stands for everyone. Private speech is turned off and unchecked,
				// and the label reads all persons.
				if (to.getNickName() == null) {
                    LiveRoomState.setRoomLocked(false);
                    this.secretMode = false;
                    ((CheckedTextView) findViewById(R.id.id_secret_speak)).setChecked(false);
                    String said = context.getString(R.string.said_separation1);
                    ((EditText)findViewById(R.id.input_box)).setHint(toText + context.getString(R.string.all_person) + said);
                    ((TextView) findViewById(R.id.id_target_name)).setText(context.getString(R.string.all_person));
                } else {
					String said;
					// Reflects secretMode, which was just written above. For example, secretMode
					// true with nickname "Ann" gives the to text, then "Ann", then the private
					// said text.
					if (LiveRoomState.isRoomLocked()) {
                        said = context.getString(R.string.private_said_separation1);
                        ((EditText) findViewById(R.id.input_box)).setHint(toText + to.getNickName() + said);
					} else {
                        said = context.getString(R.string.said_separation1);
                        ((EditText)findViewById(R.id.input_box)).setHint(toText + to.getNickName() + said);
                    }

                    ((TextView) findViewById(R.id.id_target_name)).setText(to.getNickName());
                }
                // Stored even for the everyone target, so refreshSecretTarget can rebuild this
                // hint later.
                LiveRoomState.setMessageTo(to);
            } else {
                ((EditText) findViewById(R.id.input_box))
                        .setHint(getResources().getString(R.string.login_default_hint_txt));
            }
        } else {
            ((EditText) findViewById(R.id.input_box)).setHint(getResources().getString(R.string.unlogin_edit_hint_txt));
        }
    }

	/**
	 * Shows either the gift tool or the send button. Input counts as active while the keyboard or
	 * the expression panel is showing. Active input with text gives an enabled send button, active
	 * input with no text gives a disabled one, and inactive input gives the gift tool whatever the
	 * text. For example, typing "hi" and then closing the keyboard brings the gift tool back.
	 */
	private void updateSendButton() {
		if ((KeyboardUtil.isKeyboardShown() || isExpressionPanelVisible()) &&
				editText.getText().length() > 0) {
			findViewById(R.id.gift_menu_tool).setVisibility(View.GONE);
			findViewById(R.id.id_send_message_button).setVisibility(View.VISIBLE);
			findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.xml_send_bg);
			findViewById(R.id.id_send_message_button).setEnabled(true);

		} else if (!KeyboardUtil.isKeyboardShown() && !isExpressionPanelVisible() ||
				editText.getText().length() > 0) {
			// Reached whenever input is inactive: once the first test has failed, non-empty text
			// can only mean inactive input.
			findViewById(R.id.gift_menu_tool).setVisibility(View.VISIBLE);
			findViewById(R.id.id_send_message_button).setVisibility(View.GONE);

		} else {
			// Active input with an empty box: the send button stays visible but disabled, with the
			// plain shape background.
			findViewById(R.id.gift_menu_tool).setVisibility(View.GONE);
			findViewById(R.id.id_send_message_button).setVisibility(View.VISIBLE);
			findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.shape_send_btn);
			findViewById(R.id.id_send_message_button).setEnabled(false);
		}
	}

    /**
     * Sends only when logged in and ChatSender accepts the content. Clearing the box fires the
     * text watcher, which updates the send button, and the keyboard and panel are closed so the
     * bar returns to its idle layout. Logged-out users get the login dialog instead.
     */
    private void sendMessage() {
        String content = editText.getText().toString();
        if (LoginHelper.isLoggedIn()) {
            if (ChatSender.canSendMessage(getContext(), content)) {
            	ChatSender.sendChatMessage(getContext(), content);
            	editText.setText("");
            	KeyboardUtil.hideKeyboard(editText);
            	hideExpressionPanel();
            }
        } else {
			AppHelper.showLoginDialog(getContext());
        }
    }

	/**
	 * Opens or closes the expression panel with a 200 ms slide of the whole bar by the panel's
	 * height. The visibility is captured before the animation. The panel and the target row only
	 * change when the animation ends, so isExpressionPanelVisible still reports the old state
	 * until then.
	 */
	private void toggleExpressionPanel() {
		final int visibility = expressionPanel.getVisibility();
		// Opening the panel closes the keyboard first, so the two never share the screen.
		if (visibility == View.GONE && KeyboardUtil.isKeyboardShown()) {
			KeyboardUtil.hideKeyboard(editText);
		}

		Animation animation;
		if (visibility == View.VISIBLE) {
			// Closing slides the bar down from 0 to the panel height; opening slides it up from
			// that height back to 0.
			animation = AnimationFactory.createTranslateAnimation(0,
					expressionPanel.getHeight(), 200, false);
		} else {
			animation = AnimationFactory.createTranslateAnimation(expressionPanel.getHeight(), 0,
					200, false);
		}
		startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removes the finished animation from the bar before its layout changes.
				clearAnimation();
				if (visibility == View.GONE) {
                    expressionPanel.setVisibility(VISIBLE);
                    // The target row and divider follow the panel, so opening the panel also
                    // exposes the target picker and private checkbox.
                    findViewById(R.id.layout_target_and_secret).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_secret_divider).setVisibility(View.VISIBLE);
				} else {
                    expressionPanel.setVisibility(View.GONE);
                    findViewById(R.id.layout_target_and_secret).setVisibility(View.GONE);
                    findViewById(R.id.id_secret_divider).setVisibility(View.GONE);
				}
				expressionPanel.setVisibility(visibility == View.GONE ? View.VISIBLE
						: View.GONE);
				// Runs again here because the panel visibility, one of its inputs, only changes
				// now.
				updateSendButton();
			}
		});

		// Runs at once with the old panel visibility; the call at animation end covers the new
		// one.
		updateSendButton();
	}

	/**
	 * Dismiss callback of the target popup: clears the shared flag and turns the arrow back up.
	 */
	@Override
	public void resetTargetMenu() {
		targetMenuShown = false;
		((ImageView) findViewById(R.id.id_icon_arrow))
				.setImageResource(R.drawable.icon_arrow_up);
	}

	/**
	 * Select callback of the target popup. The hint uses the current secretMode, and focus returns
	 * to the input box.
	 */
	public void onTargetSelected(Message.To to) {
		updateInputHint(to, secretMode);
		targetMenuShown = false;
		editText.requestFocus();
	}

	public boolean isExpressionPanelVisible() {
		return expressionPanel.getVisibility() == View.VISIBLE;
	}

	/**
	 * Only ever closes the panel, since toggling a hidden panel would open it.
	 */
	public void hideExpressionPanel() {
		if (isExpressionPanelVisible()) {
			toggleExpressionPanel();
		}
	}

	/**
	 * Rebuilds the hint from the target and lock stored in LiveRoomState, for example after the
	 * private checkbox changes.
	 */
	public void refreshSecretTarget() {
		updateInputHint(LiveRoomState.getMessageTo(),LiveRoomState.isRoomLocked());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the target popup with this view as both the select and the dismiss listener. The
		// arrow points down, and the shared flag stays true until one of those callbacks clears
		// it.
		case R.id.layout_target:
            if (LoginHelper.isLoggedIn()) {
                ((ImageView) findViewById(R.id.id_icon_arrow)).setImageResource(R.drawable.icon_arrow_down);
                new TargetSelectorPopup(getContext(), this, this).show(v);
                targetMenuShown = true;
				StatisticsHelper.recordEvent("live", "click", "chat", 0);
			} else {
				AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getHintText(), CommonStrings.getJoinText());
            }
			break;
		case R.id.id_expression:
			if (LoginHelper.isLoggedIn()) {
              // An empty target label means no target has been chosen yet, so the everyone target
              // is selected before the panel opens.
              TextView textNmae = (TextView) findViewById(R.id.id_target_name);
              if(textNmae.getText().equals("")){
                Message.To messageto = new Message.To();
                messageto.setNickName(null);
                onTargetSelected(messageto);
              }
				toggleExpressionPanel();
            }else{
				AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getWarningText(), CommonStrings.getCloseText());
			}
			break;
		case R.id.id_gift_button:
			LiveViewUtils.showGiftDialog(getContext(), null);
			a_2.a(getContext(),
					"key_liveroom_bottom_popmenu_item_click",
					ChatMenuItems.ChatMenuItem.GIFT_PANEL.getValue());
			break;
		case R.id.id_send_message_button:
			sendMessage();
			break;
		case R.id.id_menu:
			// A new menu dialog is built on each click and anchored at the tapped button.
			LiveMenuDialog liveMenu = new LiveMenuDialog(getContext());
			liveMenu.showAtAnchor(v);
            break;
        default:
            break;
        }
    }

    /**
     * Reacts to the events registered in onFinishInflate; each branch casts data to the type its
     * event carries.
     */
    public void onDataChanged(EventType eventType, Object data) {
        if (EventType.PUBLIC_MESSAGE.equals(eventType) || EventType.PRIVATE_MESSAGE.equals(eventType)) {
            // Message events carry a ChatUserInfo. The matching target is looked up among the
            // room's broadcast messages and may be null, in which case updateInputHint only shows
            // the default hint.
            ChatUserInfo source = (ChatUserInfo) data;
            Message.To newTo = null;
			// The checkbox and the field both follow the event type.
			secretMode = EventType.PRIVATE_MESSAGE.equals(eventType);
			CheckedTextView secretSpeak = (CheckedTextView) findViewById(R.id.id_secret_speak);
			secretSpeak.setChecked(secretMode);
            newTo = AudienceHelper.findChatUser(source, LiveRoomState.getBroadcastMessages());
			updateInputHint(newTo, secretMode);

        } else if (EventType.INPUT_METHOD_CLOSED.equals(eventType)) {
            updateSendButton();
				// The target row stays open while the panel or the target popup still needs it.
				if (!isExpressionPanelVisible() && !targetMenuShown) {
                    findViewById(R.id.layout_target_and_secret).setVisibility(View.GONE);
                    findViewById(R.id.id_secret_divider).setVisibility(View.GONE);
				}

        } else if (EventType.INPUT_METHOD_OPENED.equals(eventType)) {
				// The keyboard replaces an open panel by hiding it directly, without the slide
				// animation.
				if (isExpressionPanelVisible()) {
					if (isExpressionPanelVisible()) {
						expressionPanel.setVisibility(View.GONE);
						updateSendButton();
					}
				}
				updateSendButton();

        } else if (EventType.CLOSE_LIVE_MENU.equals(eventType)) {
            hideExpressionPanel();
        } else if (EventType.CHAT_PAGE_CHANGE.equals(eventType)) {
				// Both tools are hidden first. Pages 0 to 2 then show the chat tool and page 3 the
				// fans rank; page 4, for example, leaves both hidden.
				int currentPage = (int) data;
				findViewById(R.id.chat_window_tool).setVisibility(View.GONE);
				findViewById(R.id.live_fans_rank).setVisibility(View.GONE);
				if (currentPage < 3) {
					findViewById(R.id.chat_window_tool).setVisibility(View.VISIBLE);
				}else if(currentPage == 3){
					findViewById(R.id.live_fans_rank).setVisibility(View.VISIBLE);
				}
			}
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.id_expression).setOnClickListener(this);
        findViewById(R.id.id_gift_button).setOnClickListener(this);
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_send_message_button).setOnClickListener(this);
        findViewById(R.id.layout_target).setOnClickListener(this);
		findViewById(R.id.id_secret_speak).setOnClickListener(this);
		final CheckedTextView secretSpeak = (CheckedTextView) findViewById(R.id.id_secret_speak);
        // The checkbox starts from the shared room lock, so it matches state set elsewhere.
        secretMode = LiveRoomState.isRoomLocked();
		secretSpeak.setChecked(secretMode);
		// Replaces the listener set above, and clicks by logged-out users do nothing.
		secretSpeak.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			if (LoginHelper.isLoggedIn()) {
                secretSpeak.toggle();
				// Turning private speech on requires AudienceHelper.checkCoinBalance to pass;
				// otherwise the box is unchecked and the room lock cleared. Either way the hint is
				// rebuilt and the click is recorded.
				if (secretSpeak.isChecked() && !AudienceHelper.checkCoinBalance(true, getContext())) {
					secretSpeak.setChecked(false);
                        LiveRoomState.setRoomLocked(false);
						refreshSecretTarget();
					} else {
						secretMode = secretSpeak.isChecked();
						LiveRoomState.setRoomLocked(secretMode);
						refreshSecretTarget();
					}
					StatisticsHelper.recordEvent("live", "click", "pillowtalk", 0);
				}
			}
		});

        editText = (EditText) findViewById(R.id.input_box);
        // Starts with the default hint, because no target is passed yet.
        updateInputHint(null, false);
        // Enter in the box sends the same way as the send button.
        editText.setOnKeyListener(new KeyboardUtil.EnterKeyListener() {
            @Override
            public void onEnterPressed(View v) {
                sendMessage();
            }
        });

		// Logged-in touches restore the text input type, default the target to everyone and show
		// the target row. They then return false, so the box still takes focus and raises the
		// keyboard.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			if (LoginHelper.isLoggedIn()) {
					editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    TextView textNmae = (TextView) findViewById(R.id.id_target_name);
                    if(textNmae.getText().equals("")){
                        Message.To messageto = new Message.To();
                        messageto.setNickName(null);
                        onTargetSelected(messageto);
                    }
                    findViewById(R.id.layout_target_and_secret).setVisibility(View.VISIBLE);
                    findViewById(R.id.id_secret_divider).setVisibility(View.VISIBLE);
            }else{
                long nowtime = System.currentTimeMillis();
                // ignore repeated touches within 300 ms so the dialog is shown only once
                if(nowtime - lastTouchTime > 300) {
                    // TYPE_NULL keeps the soft keyboard from opening for logged-out users, and
                    // returning true consumes the touch.
                    editText.setInputType(InputType.TYPE_NULL);
					AppHelper.showDialog(getContext(), CommonStrings.getCancelText(), CommonStrings.getWarningText(), CommonStrings.getCloseText());
					lastTouchTime = System.currentTimeMillis();
					return true;
				}
				 // A repeat within 300 ms is passed on without another dialog.
				 return false;
           	    }
				return false;
			}

		});
        // Enforces the length limit as text changes and refreshes the send button after every
        // change.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Logged-out users get a limit of 10; logged-in users get the per-user maximum
                // from their user info.
                int maxLength = 10;
                if (LoginHelper.isLoggedIn()) {
                    maxLength = UserInfoHelper.getUserInfo().getData().getMaxMessageLength();
                }
                if (s.length() > maxLength) {
                    // Trim the characters just inserted, cutting them where they were inserted. For
                    // example, with a limit of 10, pasting 3 characters after 9 gives start 9,
                    // count 3 and length 12, which is cut back to 9.
                    int remove = 0;
                    // At the start of the text only a net growth is trimmed: replacing 2
                    // characters with 5 at start 0 gives remove 3. Elsewhere count minus before is
                    // used as is, and a result of 0 or less skips trimming.
                    if (start == 0 && count > before) {
                        remove = count - before;
                    }
                    if (start > 0) {
                        remove = count - before;
                    }
                    if (remove > 0 && s.length() > remove) {
						ChatSender.showTipForType(getContext(), maxLength);
                        int end = start + count;
						// Cuts the last remove characters of the inserted range and puts the
						// cursor where the kept part ends. setText runs this watcher again on the
						// shorter text.
						editText.setText(new SpannableStringBuilder(s).delete(end - remove, end));
						editText.setSelection(end - remove);
                    }
                }
                updateSendButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

		expressionPanel = (ExpressionPanel) findViewById(R.id.id_expression_layout);
		expressionPanel.setEditText(editText);

		// Registers for the six event types handled in onDataChanged; onDetachedFromWindow drops
		// them with a single unregister call.
		EventCenter.getInstance().register(EventType.PUBLIC_MESSAGE, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.PRIVATE_MESSAGE, this,
                EventData.getDefault());

        EventCenter.getInstance().register(EventType.CLOSE_LIVE_MENU, this, EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_OPENED, this,
                EventData.getDefault());
        EventCenter.getInstance().register(EventType.INPUT_METHOD_CLOSED, this,
                EventData.getDefault());
        EventCenter.getInstance().register(EventType.CHAT_PAGE_CHANGE, this,
                EventData.getDefault());
    }

	@Override
	protected void onDetachedFromWindow() {
		// Removes this view from EventCenter when it leaves the window.
		EventCenter.getInstance().unregister(this);
		super.onDetachedFromWindow();
	}
}
