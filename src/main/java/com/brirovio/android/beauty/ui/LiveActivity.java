/*
 * Runs the screen for one live room: it plays the room's video stream, keeps a chat socket open
 * and handles room actions such as chat, gifts, broadcasts, follow, muting and kicks. A single
 * Handler drives the timed work: hiding the video bar, starting the video, refreshing the room
 * every 15 seconds, stopping playback after the app leaves the foreground, and reconnecting chat.
 * Playback takes three steps: startVideo asks the service for the server time, onTimeStamp sets
 * the stream path, and the buffering listener starts playing once data arrives. Socket messages
 * and locally built echoes both go through handleSocketMessage, which dispatches on the "action"
 * field. Service callbacks fill the rank, audience, admin and star-info fields that the dialogs
 * read through the provider methods.
 */
package com.brirovio.android.beauty.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lansabex.android.sdk.lib.util.JsonUtils;
import com.lansabex.android.sdk.lib.util.StringUtils;
import com.brirovio.android.beauty.AppUtils;
import com.brirovio.android.beauty.ExpressionData;
import com.brirovio.android.beauty.ImageDefaults;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.TTShowApplication;
import com.brirovio.android.beauty.control.ChatSocket;
import com.brirovio.android.beauty.control.LiveRoomController;
import com.brirovio.android.beauty.model.FavoriteStarResult;
import com.brirovio.android.beauty.model.GiftResult;
import com.brirovio.android.beauty.model.KickResult;
import com.brirovio.android.beauty.model.Message.BroadCastModel;
import com.brirovio.android.beauty.model.Message.From;
import com.brirovio.android.beauty.model.Message.Gift;
import com.brirovio.android.beauty.model.Message.ReceiveModel;
import com.brirovio.android.beauty.model.Message.SendGiftModel;
import com.brirovio.android.beauty.model.Message.SendModel;
import com.brirovio.android.beauty.model.Message.To;
import com.brirovio.android.beauty.model.RankSpendResult;
import com.brirovio.android.beauty.model.ShutUpResult;
import com.brirovio.android.beauty.model.StarInfoResult;
import com.brirovio.android.beauty.model.UserInfoResult;
import com.brirovio.android.beauty.model.UserResult;
import com.brirovio.android.beauty.service.MainService;
import com.brirovio.android.beauty.widget.ChatTargetDialog;
import com.brirovio.android.beauty.widget.ChatWindow;
import com.brirovio.android.beauty.widget.ExpressionView;
import com.brirovio.android.beauty.widget.FansRankDialog;
import com.brirovio.android.beauty.widget.GiftDialog;
import com.brirovio.android.beauty.widget.LiveDialog;
import com.brirovio.android.beauty.widget.LiveLayout;
import com.brirovio.android.beauty.widget.PathMenu;
import com.brirovio.android.beauty.widget.SmoothBubbingLayout;

import io.vov.vitamio.InitializeAsyncTask;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LiveActivity extends BaseActivity implements ChatSocket.ChatSocketListener, MainService.RankSpendListener, MainService.KickListListener, MainService.StarInfoListener, MainService.AdminListener, MainService.AudienceListener, MainService.SendGiftListener, MainService.ShutUpListener, MainService.TimeStampListener, ChatWindow.OnMessageClickListener, SmoothBubbingLayout.BuildChildViewListener, FansRankDialog.UserProvider, FansRankDialog.RankSpendProvider, GiftDialog.GiftSendListener,
		GiftDialog.GiftDataProvider, ChatTargetDialog.TargetSelectListener, ChatTargetDialog.TargetDataProvider {

	/**
	 * Message codes for the handler's what field. onDestroy removes every one of these codes, so
	 * no delayed work reaches a destroyed activity.
	 */
	private static final class Request {
		private static final int HIDE_VIDEO_BAR = 1;
		private static final int HIDE_BROADCAST = 2;
		private static final int SHOW_VIDEO = 3;
		private static final int REFESH_ROOM = 4;
		private static final int STOP_PLAY = 5;
		private static final int RECONNECT_CHAT = 6;
	}

	/**
	 * Five avatar slots for the top spenders, in rank order; onSpendRank fills them by index.
	 */
	private static final int[] fansRankImageIds = new int[] { R.id.id_fans_rank_1_image, R.id.id_fans_rank_2_image, R.id.id_fans_rank_3_image, R.id.id_fans_rank_4_image, R.id.id_fans_rank_5_image };

	/**
	 * Access token used to open the current chat socket; connectChat compares it with the
	 * service's token to see whether a login change needs a new socket.
	 */
	private String token;
	private EditText messageInput;
	private VideoView videoView;
	/**
	 * Users that can be picked as chat or gift targets; findOrAddChatUser and onMessageClick keep
	 * at most one entry per id, and the star is added first in onCreate.
	 */
	private List<From> chatUsers;
	private String[] sensitiveWords;
	/**
	 * isLive comes from the launching intent and is cleared by a "room.live" message; isShutUp
	 * blocks sending in canSendMessage.
	 */
	private boolean isLive, isShutUp;
	/**
	 * Timestamp of the last shut-up list that was applied; older or equal lists are ignored in
	 * onShutUpList.
	 */
	private long lastShutUpTimestamp;
	/**
	 * syncStartTime and bufferStartTime mark the start of the server-time request and of
	 * buffering; bufferStartTime of 0 means no buffering start is pending.
	 */
	private long roomId, starId, lastSendTime, syncStartTime, bufferStartTime;
	private ChatSocket chatSocket;
	private ChatWindow chatWindow;
	private View videoBar;
	private ImageView loadAnimationView;
	private CheckBox favoriteCheckBox;
	/**
	 * selfResult is set from the audience list and otherResult from the admin list; both are
	 * handed to the fans-rank dialog through the provider getters.
	 */
	private UserResult selfResult, otherResult;
	/**
	 * Makes the star greeting appear only once per activity, even though star info is requested
	 * again on later refreshes.
	 */
	private boolean greetingSent;
	private PopupWindow broadcastPopup;
	private RankSpendResult rankSpendResult;
	private StarInfoResult starInfo;
	private int starLevel;
	/**
	 * Holds the fans-rank dialog attached in the click handler, and is refreshed whenever rank,
	 * audience or admin data arrives.
	 */
	private LiveRoomController liveRoomController = new LiveRoomController();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the video only while the room is live, initialising the Vitamio library first
			// when it is not ready.
			case Request.SHOW_VIDEO:
				if (isLive) {
					if (!Vitamio.isInitialized(LiveActivity.this)) {
						new InitializeAsyncTask(LiveActivity.this, new InitializeAsyncTask.Callback() {
							@Override
							public void onStart() {
							}

							@Override
							public void onSuccess() {
								startVideo();
							}

							@Override
							public void onError() {
							}
						}).execute();
					} else
						startVideo();
				}
				break;
			case Request.HIDE_BROADCAST:
				broadcastPopup.dismiss();
				break;
			// Repeats every 15 seconds only while the service is bound; refreshRoom first removes
			// any queued refresh, so only one stays pending.
			case Request.REFESH_ROOM:
				if (isServiceBound()) {
					refreshRoom();
					handler.sendEmptyMessageDelayed(Request.REFESH_ROOM, 15000);
				}
				break;
			// While the app is still in the foreground (for example, another of its screens is on
			// top), this checks again every 500 ms and stops playback only after the app has gone
			// to the background.
			case Request.STOP_PLAY:
				if (videoView.isPlaying()) {
					if (!AppUtils.isAppForeground())
						videoView.stop();
					else
						handler.sendEmptyMessageDelayed(Request.STOP_PLAY, 500);
				}
				break;
			case Request.RECONNECT_CHAT:
				connectChat();
				break;
			// Unknown codes fall through here too and hide the bar.
			case Request.HIDE_VIDEO_BAR:
			default:
				if (videoBar.getVisibility() == View.VISIBLE)
					hideVideoBar();
				break;
			}
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			// Runs once per stream path: it needs a pending buffering start set by onTimeStamp and
			// more than 1 percent buffered. It then starts playback, removes the loading animation
			// and resets bufferStartTime, so later buffering updates do nothing.
			if (bufferStartTime != 0 && percent > 1) {
				videoView.start();
				((AnimationDrawable) loadAnimationView.getDrawable()).stop();
				loadAnimationView.clearAnimation();
				loadAnimationView.setVisibility(View.GONE);
				// Drops a queued SHOW_VIDEO so startVideo is not run again for a stream that is
				// already playing.
				handler.removeMessages(Request.SHOW_VIDEO);
				com.umeng.a.a_2.a(LiveActivity.this, "key_video_buff_time_consuming", System.currentTimeMillis() - bufferStartTime);
				resetBufferStartTime();
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
			com.umeng.a.a_2.a(LiveActivity.this, "key_play_video_error");
			// Returning false leaves error handling to the player's default behaviour.
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// The public and private tabs are exclusive: selecting one deselects the other and
			// moves the indicator. Opening the private tab also hides the new-private-message dot.
			case R.id.id_public_chat_textview:
				view.setSelected(true);
				findViewById(R.id.id_private_chat_textview).setSelected(false);
				findViewById(R.id.id_public_chat_indicator).setVisibility(View.VISIBLE);
				findViewById(R.id.id_private_chat_indicator).setVisibility(View.GONE);
				chatWindow.showChatMessages();
				break;
			case R.id.id_private_chat_textview:
				view.setSelected(true);
				findViewById(R.id.id_public_chat_textview).setSelected(false);
				findViewById(R.id.id_private_chat_indicator).setVisibility(View.VISIBLE);
				findViewById(R.id.id_public_chat_indicator).setVisibility(View.GONE);
				findViewById(R.id.id_new_private_message_imageview).setVisibility(View.GONE);
				chatWindow.showSystemMessages();
				break;
			case R.id.id_secret_speak_check_textview:
				CheckedTextView checkedTextView = (CheckedTextView) view;
				checkedTextView.toggle();
				break;
			case R.id.id_fans_rank:
				FansRankDialog dialog = new FansRankDialog(LiveActivity.this, LiveActivity.this, LiveActivity.this, LiveActivity.this);
				liveRoomController.attachDialog(dialog);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				break;
			// Sending needs a login and non-empty text. The secret flag and the selected target
			// (stored as the target view's tag) decide whether the message goes to everyone, to
			// one user openly, or to one user privately.
			case R.id.id_send_message_button:
				if (!getService().hasUserInfo()) 
					openLoginPage();
				else {
					String messageText = messageInput.getText().toString();
					// Only the exact empty string is rejected here; text made only of spaces
					// passes on to canSendMessage.
					if (messageText.equals("")) {
						TTShowApplication.showToast(R.string.message_cant_be_null, 0);
						return;
					}
					boolean isSecret = ((CheckedTextView) findViewById(R.id.id_secret_speak_check_textview)).isChecked();
					if (canSendMessage(messageText, isSecret)) {
						To to = null;
						From chatTarget = (From) findViewById(R.id.id_target_textview).getTag();
						if (chatTarget == null) {
							// a private message needs a single target
							if (isSecret) {
								Toast.makeText(LiveActivity.this, getString(R.string.all_cant_do_private_chat), Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							to = new To();
							to.setId(chatTarget.getId());
							to.setNickName(chatTarget.getNickName());
							to.setPrivate(isSecret);
						}
						sendChatMessage(to, messageText);
						// After a send, the input is cleared, the keyboard is hidden and the
						// layout leaves its expression/stable state.
						messageInput.setText("");
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
						((LiveLayout) findViewById(R.id.live_layout)).resetStable();
					}
				}
				break;
			// Toggles the expression panel: if the layout is already stable it is reset, otherwise
			// the keyboard is hidden first and the panel is shown.
			case R.id.id_expression: {
				LiveLayout liveLayout = (LiveLayout) findViewById(R.id.live_layout);
				if (liveLayout.isStable())
					liveLayout.resetStable();
				else {
					if (liveLayout.isSoftInputShown())
						((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
					liveLayout.showExpression();
				}
				break;
			}
			case R.id.id_target_textview:
				new ChatTargetDialog(LiveActivity.this, LiveActivity.this, LiveActivity.this, true).show();
				break;
			case R.id.id_gift_button:
				if (!getService().hasUserInfo()) 
					openLoginPage();	
				else {
					GiftDialog giftDialog = new GiftDialog(LiveActivity.this, LiveActivity.this, LiveActivity.this, LiveActivity.this, LiveActivity.this);
					giftDialog.setCanceledOnTouchOutside(true);
					giftDialog.show();
				}
				break;
			// The checkbox has already toggled itself by the time onClick runs, so its new state
			// decides between follow and unfollow. The video bar's hide timer restarts either way.
			case R.id.id_favorite_star_checkbox:
				if (!getService().hasUserInfo()) 
					openLoginPage();
				else {
					if (!favoriteCheckBox.isChecked())
						getService().unfollowUser(starId);
					else 
						getService().followUser(starId);
				}
				handler.removeMessages(Request.HIDE_VIDEO_BAR);
				handler.sendEmptyMessageDelayed(Request.HIDE_VIDEO_BAR, 3000);
				break;
			// Saves user info and stops the video before finishing, so the global video view
			// reference is cleared.
			case R.id.id_back_icon:
				getService().saveUserInfo();
				stopVideo();
				finish();
				break;
			// A tap on the video area toggles the bar. Only showing it schedules the 3-second
			// auto-hide, and the earlier hide message is removed first so the timers do not stack.
			case R.id.id_receive_click:
				handler.removeMessages(Request.HIDE_VIDEO_BAR);
				if (videoBar.getVisibility() == View.VISIBLE)
					hideVideoBar();
				else {
					showVideoBar();
					handler.sendEmptyMessageDelayed(Request.HIDE_VIDEO_BAR, 3000);
				}
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				((LiveLayout) findViewById(R.id.live_layout)).resetStable();
				break;
			// Each menu item first marks itself selected in the path menu, then sends users who
			// are not logged in to the login page.
			case R.id.id_menu_broadcast:
				((PathMenu) findViewById(R.id.id_path_button)).selectItem(view);
				if (!getService().hasUserInfo()) 
					openLoginPage();	
				else {
					Intent intent = new Intent(LiveActivity.this, SendBroadcastActivity.class);
					intent.putExtra("room_id", roomId);
					startActivity(intent);
				}
				break;
			case R.id.id_menu_recharge:
				((PathMenu) findViewById(R.id.id_path_button)).selectItem(view);
				if (!getService().hasUserInfo()) 
					openLoginPage();	
				else 
					startActivity(new Intent(LiveActivity.this, RechargeActivity.class));
				break;
			case R.id.id_menu_order_song:
				((PathMenu) findViewById(R.id.id_path_button)).selectItem(view);
				if (!getService().hasUserInfo()) 
					openLoginPage();	
				else {
					Intent intent = new Intent(LiveActivity.this, SongOrderActivity.class);
					intent.putExtra("star_id", starId);
					intent.putExtra("star_level", starLevel);
					// Sends an empty live id when star info has not arrived yet.
					intent.putExtra("live_id", starInfo != null ? starInfo.getData().getRoom().getLiveId() : "");
					startActivity(intent);
				}
				break;
			case R.id.id_menu_user_info:
				((PathMenu) findViewById(R.id.id_path_button)).selectItem(view);
				if (!getService().hasUserInfo()) 
					openLoginPage();	
				else 
					startActivity(new Intent(LiveActivity.this, UserInfoSettingActivity.class));
				break;
			default:
				break;
			}
		}
	};

	private ExpressionView.OnExpressionSelectListener expressionClickListener = new ExpressionView.OnExpressionSelectListener() {
		@Override
		public void onExpressionSelected(String expressionText) {
			// Replaces the current selection with the expression text and puts the caret right
			// after it; for example "ab|cd" with caret at 2 and expression "E" becomes "abEcd"
			// with the caret at 3.
			String messageText = messageInput.getText().toString();
			String firstPart = messageText.substring(0, messageInput.getSelectionStart());
			String endPart = messageText.substring(messageInput.getSelectionEnd(), messageText.length());
			messageInput.setText(firstPart + expressionText + endPart);
			messageInput.setSelection((firstPart + expressionText).length());
		}
	};

	private ExpressionView.OnDeleteListener expressionDeleteListener = new ExpressionView.OnDeleteListener() {
		@Override
		public void onDelete() {
			String messageText = messageInput.getText().toString();
			int selectionStart = messageInput.getSelectionStart();
			int selectionEnd = messageInput.getSelectionEnd();
			String firstPart = messageText.substring(0, selectionStart);
			String endPart = messageText.substring(selectionEnd, messageText.length());
			if (selectionStart == selectionEnd) {
				// At caret position 0 there is nothing before the caret, so the text is left as it
				// is and only the selection is reset.
				if (firstPart.length() > 0) {
					firstPart = ExpressionData.toExpressionText(firstPart);
					SpannableStringBuilder builder = new SpannableStringBuilder(firstPart + endPart);
					ExpressionData.applyExpressions(LiveActivity.this, messageInput, builder, 0, builder.length(), 0xff333333);
					messageInput.setText(builder, TextView.BufferType.SPANNABLE);
				}
			} else 
				messageInput.setText(firstPart + endPart);
			messageInput.setSelection(firstPart.length());
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layout_live);

		ExpressionView expressionView = (ExpressionView) findViewById(R.id.id_expression_layout);
		expressionView.setOnExpressionSelectListener(expressionClickListener);
		expressionView.setOnDeleteListener(expressionDeleteListener);

		LiveLayout liveLayout = (LiveLayout) findViewById(R.id.live_layout);
		// The layout's minimum height is 70 percent of the screen height; for a 1920-pixel-high
		// screen that is 1344 pixels.
		liveLayout.setMinHeight(7 * getResources().getDisplayMetrics().heightPixels / 10);
		findViewById(R.id.id_expression).setOnClickListener(clickListener);

		chatWindow = (ChatWindow) findViewById(R.id.id_chat_window);
		chatWindow.setClickListener(this);
		
		videoBar = findViewById(R.id.id_video_bar);
		// The video bar starts visible and hides itself after 3 seconds unless the user touches
		// it.
		handler.sendEmptyMessageDelayed(Request.HIDE_VIDEO_BAR, 3000);
		findViewById(R.id.id_receive_click).setOnClickListener(clickListener);
		findViewById(R.id.id_back_icon).setOnClickListener(clickListener);

		favoriteCheckBox = (CheckBox) findViewById(R.id.id_favorite_star_checkbox);
		favoriteCheckBox.setOnClickListener(clickListener);
		findViewById(R.id.id_gift_button).setOnClickListener(clickListener);
		findViewById(R.id.id_send_message_button).setOnClickListener(clickListener);

		findViewById(R.id.id_secret_speak_check_textview).setOnClickListener(clickListener);
		findViewById(R.id.id_fans_rank).setOnClickListener(clickListener);
		findViewById(R.id.id_target_textview).setOnClickListener(clickListener);
		findViewById(R.id.id_public_chat_textview).setOnClickListener(clickListener);
		findViewById(R.id.id_public_chat_textview).setSelected(true);
		findViewById(R.id.id_private_chat_textview).setOnClickListener(clickListener);
		loadAnimationView = (ImageView) findViewById(R.id.mv_load_animation);
		videoView = (VideoView) findViewById(R.id.id_video_view);

		messageInput = (EditText) findViewById(R.id.id_input_message_edittext);
		// The watcher re-renders expression spans on every edit (see SensitiveWordWatcher).
		messageInput.addTextChangedListener(new SensitiveWordWatcher());

		chatUsers = new ArrayList<From>();
		// Room, star, level and live flag come from the launching intent; ids default to 0 when
		// missing.
		roomId = getIntent().getLongExtra("room_id", 0);
		starId = getIntent().getLongExtra("star_id", 0);
		starLevel = getIntent().getIntExtra("star_level", 0);
		isLive = getIntent().getBooleanExtra("is_live", false);
		((TextView) videoBar.findViewById(R.id.id_star_name)).setText(getIntent().getStringExtra("star_nick_name"));
		// Registers the star as the first selectable chat target.
		findOrAddChatUser(this.starId, getIntent().getStringExtra("star_nick_name"));

		SmoothBubbingLayout bubbingLayout = (SmoothBubbingLayout) findViewById(R.id.id_banner_gift_notification);
		bubbingLayout.setHorizontal();
		bubbingLayout.setBuildChildViewListener(this);
		// When the banner finishes scrolling, its shadow fades out over 300 ms and stays
		// invisible.
		bubbingLayout.setScrollFinishedListener(new SmoothBubbingLayout.ScrollFinishedListener() {
			@Override
			public void onScrollFinished() {
				AlphaAnimation anim = new AlphaAnimation(1f, 0f);
				anim.setDuration(300);
				anim.setFillEnabled(true);   
				anim.setFillAfter(true);
				findViewById(R.id.id_banner_shadow).startAnimation(anim);
				findViewById(R.id.id_banner_shadow).setVisibility(View.INVISIBLE);
			}
		});

		bubbingLayout = (SmoothBubbingLayout) findViewById(R.id.id_gift_notification);
		bubbingLayout.setBuildChildViewListener(this);
		// One popup is reused for every broadcast; handleSocketMessage only swaps its text.
		broadcastPopup = new PopupWindow((TextView) getLayoutInflater().inflate(R.layout.textview_broadcast, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		sensitiveWords = getResources().getStringArray(R.array.array_sensitive_word);
		// Only one video view plays at a time across the app: any previously registered view is
		// stopped before this one is registered.
		if (TTShowApplication.getVideoView() != null)
			TTShowApplication.getVideoView().stop();
		TTShowApplication.setVideoView(videoView); 
		
		findViewById(R.id.id_menu_broadcast).setOnClickListener(clickListener);
		findViewById(R.id.id_menu_recharge).setOnClickListener(clickListener);
		findViewById(R.id.id_menu_order_song).setOnClickListener(clickListener);
		findViewById(R.id.id_menu_user_info).setOnClickListener(clickListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Listeners are detached before the socket is closed, so its close callback cannot
		// schedule a reconnect on a destroyed activity.
		stopVideo();
		if (chatSocket != null) {
			chatSocket.setListener(null);
			chatSocket.close();
		}
		handler.removeMessages(Request.RECONNECT_CHAT);
		handler.removeMessages(Request.STOP_PLAY);
		handler.removeMessages(Request.HIDE_VIDEO_BAR);
		handler.removeMessages(Request.HIDE_BROADCAST);
		handler.removeMessages(Request.SHOW_VIDEO);
		handler.removeMessages(Request.REFESH_ROOM);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for the same star and room is ignored. A different one is launched again as
		// a new activity without history.
		if (intent.getLongExtra("star_id", 0) != this.starId || intent.getLongExtra("room_id", 0) != this.roomId)
			startActivity(new Intent(intent).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The screen is kept on only while this activity is resumed.
		getWindow().getDecorView().setKeepScreenOn(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView().setKeepScreenOn(true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Playback is not stopped at once; STOP_PLAY waits until the whole app is in the
		// background.
		if (videoView.isPlaying())
			handler.sendEmptyMessage(Request.STOP_PLAY);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Shows the animated waiting image while a live stream is not yet playing, or the static
		// not-playing background when the room is not live.
		if (isLive) {
			if (!videoView.isPlaying() && hasFocus) {
				loadAnimationView.setVisibility(View.VISIBLE);
				loadAnimationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				loadAnimationView.setImageResource(R.drawable.xml_video_wait);
				((AnimationDrawable) loadAnimationView.getDrawable()).start();
			}
		} else {
			loadAnimationView.setImageResource(R.drawable.img_video_not_play_bg);
			loadAnimationView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the path menu first, then leaves the expression/stable state, and only after
		// that saves user info, stops the video and exits.
		PathMenu menu = (PathMenu) findViewById(R.id.id_path_button);
		if (menu.isOpened()) 
			menu.close();
		else {
			LiveLayout layout = (LiveLayout) findViewById(R.id.live_layout);
			if (layout.isStable()) 
				layout.resetStable();
			else {
				if (isServiceBound()) 
					getService().saveUserInfo();
				stopVideo();
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onServiceBound() {
		super.onServiceBound();
		// Starts the 15-second refresh cycle once the service is available, since refreshRoom
		// needs getService.
		refreshRoom();
		handler.sendEmptyMessageDelayed(Request.REFESH_ROOM, 15000);
		if (getService().hasUserInfo()) 
			getService().requestStarInfo(roomId);
		FavoriteStarResult result = getService().getFavoriteStarResult();
		// The follow checkbox is checked only when the star's id appears in the cached favourite
		// list; with no list it stays unchecked.
		favoriteCheckBox.setChecked(false);
		if (result != null) {
			for (FavoriteStarResult.User user : result.getData().getUsers()) {
				if (user.getId() == starId) {
					favoriteCheckBox.setChecked(true);
					break;
				}
			}
		}
		// Mute state is rebuilt from the shut-up list requested next.
		isShutUp = false;
		getService().requestKickList(roomId);
		getService().requestShutUpList(roomId);
	}

	@Override
	protected void onContentReady() {
		super.onContentReady();
		// The video starts 150 ms later through the handler; chat is connected right away.
		if (isLive && !videoView.isPlaying()) {
			handler.sendEmptyMessageDelayed(Request.SHOW_VIDEO, 150);
		}
		connectChat();
	}
	
	@Override
	public GiftResult getGiftResult() {
		return getService().getOptionalGifts();
	}

	@Override
	public RankSpendResult getRankSpendResult() {
		return rankSpendResult;
	}

	@Override
	public UserResult getSelfUserResult() {
		return selfResult;
	}

	@Override
	public UserResult getOtherUserResult() {
		return otherResult;
	}

	@Override
	public UserInfoResult getUserInfo() {
		return getService().getUserInfo();
	}

	@Override
	public long getStarId() {
		return starId;
	}

	@Override
	public List<From> getChatUsers() {
		return chatUsers;
	}

	/**
	 * Does not set a path. It installs the listeners and asks for the server time, and onTimeStamp
	 * sets the path when the reply arrives. syncStartTime measures that wait.
	 */
	private void startVideo() {
		videoView.setOnBufferingUpdateListener(bufferingListener);
		videoView.setOnErrorListener(errorListener);
		getService().requestServerTime(roomId);
		syncStartTime = System.currentTimeMillis();
	}

	/**
	 * Also clears the app-wide video view, so a later LiveActivity will not stop this one again.
	 */
	private void stopVideo() {
		videoView.stop();
		TTShowApplication.setVideoView(null);
	}

	private void resetBufferStartTime() {
		bufferStartTime = 0;
	}

	private void openLoginPage() {
		startActivity(new Intent(LiveActivity.this, LoginActivity.class));
	}

	private void showVideoBar() {
		videoBar.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(250);
		videoBar.startAnimation(anim);
	}

	private void hideVideoBar() {
		videoBar.setVisibility(View.INVISIBLE);
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setDuration(250);
		videoBar.startAnimation(anim);
	}

	/**
	 * Checks, in order: muted, longer than 50 characters, then low-level limits. Users below level
	 * 3 (by total coins spent) cannot send secretly and must wait 5 seconds between messages. For
	 * example, a level-2 user sending 3 seconds after the last message is refused. Every accepted
	 * check updates lastSendTime, whatever the level.
	 */
	private boolean canSendMessage(String messageText, boolean isSecret) {
		if (isShutUp) {
			TTShowApplication.showToast(getString(R.string.in_shut_up_mode), 0);
			return false;
		} else if (messageText.length() > 50) {
			TTShowApplication.showToast(R.string.most_word_count_is_50, 0);
			return false;
		} else if (AppUtils.levelOf(getService().getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel() < 3L) {
			if (isSecret) {
				TTShowApplication.showToast(R.string.secret_chat_must_level_more_than_3, 0);
				return false;
			}
			if (System.currentTimeMillis() - lastSendTime < 5000) {
				TTShowApplication.showToast(R.string.interval_is_5_seconds, 0);
				return false;
			}
		}
		lastSendTime = System.currentTimeMillis();
		return true;
	}

	private void sendChatMessage(To to, String content) {
		StringBuilder builder = new StringBuilder(content);
		boolean isPrivate = false;
		// Each occurrence of a sensitive word is masked, always with exactly three asterisks
		// whatever its length. For example, with the word "abcd", "abcd abcd" becomes "*** ***".
		for (String item : sensitiveWords) {
			// The search resumes 3 characters after each replacement, so the inserted asterisks
			// are skipped. An empty word stops at once, because it would match at every position
			// and never end.
			int location = builder.indexOf(item);
			while (location != -1) {
				builder.replace(location, location + item.length(), "***");
				location = item.isEmpty() ? -1 : builder.indexOf(item, location + 3);
			}
		}
		content = builder.toString();
		try {
			SendModel model = new SendModel();
			model.setMsg(new SendModel.Msg());
			model.getMsg().setContent(content);
			// Only a private message carries the target's id as the model's user id; a public
			// message to a named target only sets the To field.
			if (to != null) {
				model.getMsg().setTo(to);
				isPrivate = to.getPrivate();
				if (isPrivate)
					model.setUserId(to.getId());
			}
			String message = JsonUtils.getObjectMapper().writeValueAsString(model);
			chatSocket.send(message);
			// the sender's own private message is shown locally
			if (isPrivate) {
				UserInfoResult userResult = getService().getUserInfo();
				ReceiveModel receiveModel = new ReceiveModel();
				From sendFrom = new From();
				sendFrom.setNickName(userResult.getData().getNickName());
				sendFrom.setId(userResult.getData().getId());
				receiveModel.setFrom(sendFrom);
				To sendTo = new To();
				sendTo.setNickName(to.getNickName());
				sendTo.setId(to.getId());
				sendTo.setPrivate(true);
				receiveModel.setTo(sendTo);
				receiveModel.setContent(content);
				receiveModel.setRoomId(roomId);
				try {
					handleSocketMessage(JsonUtils.getObjectMapper().writeValueAsString(receiveModel));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the "action" field; a message with any other action is parsed as a chat
	 * ReceiveModel. Any parse or lookup failure is caught and printed, so a bad message is dropped
	 * without affecting later ones.
	 */
	private void handleSocketMessage(String message) {
		try {
			JSONObject jsonObject = new JSONObject(message);
			if (jsonObject.optString("action").equals("room.change"))
				chatWindow.addEnterRoomNotice(jsonObject);
			else if (jsonObject.optString("action").equals("message.broadcast")) {
				BroadCastModel broadCastModel = JsonUtils.getObjectMapper().readValue(message, BroadCastModel.class);
				String myString = broadCastModel.getData().getFrom().getNickName() + getResources().getString(R.string.said_separation) + broadCastModel.getData().getMessage();
				TextView textView = (TextView) broadcastPopup.getContentView().findViewById(R.id.id_broadcast_textview);
				SpannableStringBuilder builder = new SpannableStringBuilder(myString);
				ExpressionData.applyExpressions(LiveActivity.this, textView, builder, 0, builder.length(), textView.getCurrentTextColor());
				textView.setText(builder, TextView.BufferType.SPANNABLE);
				// A new broadcast while the popup is showing only replaces the text and restarts
				// the 5-second hide timer.
				if (!broadcastPopup.isShowing())
					broadcastPopup.showAsDropDown(findViewById(R.id.id_fans_rank), 0, 0);
				else
					handler.removeMessages(Request.HIDE_BROADCAST);
				handler.sendEmptyMessageDelayed(Request.HIDE_BROADCAST, 5000);
			} else if (jsonObject.optString("action").equals("room.live")) {
				JSONObject dataObject = jsonObject.optJSONObject("data_d");
				if (dataObject != null) {
					// A room that stops being live stops the video and switches the loading view
					// to the not-playing background. Because isLive is cleared, SHOW_VIDEO no
					// longer restarts playback.
					if (!dataObject.optBoolean("live")) {
						isLive = false;
						TTShowApplication.showToast(getString(R.string.live_is_closed), 0);
						stopVideo();
						((AnimationDrawable) loadAnimationView.getDrawable()).stop();
						loadAnimationView.clearAnimation();
						loadAnimationView.setVisibility(View.VISIBLE);
						loadAnimationView.setImageResource(R.drawable.img_video_not_play_bg);
						loadAnimationView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
			} else if (jsonObject.optString("action").equals("sys.notice"))
				chatWindow.addSysNotice(jsonObject);
			else if (jsonObject.optString("action").equals("gift.notify")) {
				SendGiftModel model = JsonUtils.getObjectMapper().readValue(message, SendGiftModel.class);
				// Each winCoin value gets its own chat line from a copy holding just that value,
				// while the gift bubble gets the whole model once. For example, [10, 20] gives two
				// chat lines and one bubble. An empty array gives no chat line, but the bubble is
				// still added.
				int[] winCoins = model.getData().getWinCoin();
				for (int i = 0; i < winCoins.length; i++) {
					SendGiftModel singleCopy = new SendGiftModel(model);
					singleCopy.getData().setWinCoin(new int[] { winCoins[i] });
					chatWindow.addChatMessage(singleCopy);
				}
				SmoothBubbingLayout bubbingLayout = (SmoothBubbingLayout) findViewById(R.id.id_gift_notification);
				bubbingLayout.addItem(model);
			} else if (jsonObject.optString("action").equals("song.agree_notify"))
				chatWindow.addAgreedSongNotice(jsonObject);
			else if (jsonObject.optString("action").equals("song.refuse_notify")) {
				if (isServiceBound()) 
					getService().requestUserInfo();
				chatWindow.addRefuseSongNotice(jsonObject);
			} else if (jsonObject.optString("action").equals("manage.shutup")) {
				chatWindow.addShutUpNotice(jsonObject);
				// Only a mute aimed at the logged-in user sets isShutUp; others only see the
				// notice.
				if (isServiceBound() && getService().hasUserInfo() && jsonObject.optJSONObject("data_d").optLong("xy_user_id") == getService().getUserInfo().getData().getId()) 
					isShutUp = true;
			} else if (jsonObject.optString("action").equals("manage.shutup_ttl")) 
				TTShowApplication.showToast(getString(R.string.in_shut_up_mode), 0);
			else if (jsonObject.optString("action").equals("gift.marquee")) {
				// Builds a gift model from the raw "data_d" fields, because this action is not
				// mapped to a model class.
				if (isServiceBound()) {
					JSONObject dataObject = jsonObject.optJSONObject("data_d");
					SendGiftModel model = new SendGiftModel();
					model.setData(new SendGiftModel.Data());
					From from = new From();
					from.setNickName(dataObject.optJSONObject("from").optString("nick_name"));
					from.setId(dataObject.optJSONObject("from").optLong("_id"));
					model.getData().setFrom(from);
					To to = new To();
					to.setNickName(dataObject.optJSONObject("to").optString("nick_name"));
					to.setId(dataObject.optJSONObject("to").optLong("_id"));
					model.getData().setTo(to);
					Gift gift = new Gift();
					gift.setId(dataObject.optJSONObject("gift").optLong("_id"));
					gift.setName(dataObject.optJSONObject("gift").optString("name"));
					gift.setCount(dataObject.optJSONObject("gift").optLong("count"));
					model.getData().setGift(gift);
					long giftId = gift.getId();
					// only gifts known to the local gift list are shown in the banner
					for (GiftResult.Gift item : getService().getOptionalGifts().getData().getGiftList()) {
						if (item.getId() == giftId) {
							SmoothBubbingLayout bubbingLayout = (SmoothBubbingLayout) findViewById(R.id.id_banner_gift_notification);
							bubbingLayout.addItem(model);
							findViewById(R.id.id_banner_shadow).setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			} else if (jsonObject.optString("action").equals("manage.recover")) 
				isShutUp = false;
			else if (jsonObject.optString("action").equals("manage.kick")) {
				chatWindow.addKickNotice(jsonObject);
				// If the kick targets the logged-in user, the activity finishes after the notice.
				if (isServiceBound() && getService().hasUserInfo() && jsonObject.getJSONObject("data_d").optLong("xy_user_id") == getService().getUserInfo().getData().getId()) {
					TTShowApplication.showToast(R.string.in_kick_up_mode, 0);
					finish();
				}
			} else {
				ReceiveModel receiveModel = JsonUtils.getObjectMapper().readValue(message, ReceiveModel.class);
				// Messages without a sender are ignored.
				if (receiveModel.getFrom() == null)
					return;
				boolean isNewNotice = false;
				To to = receiveModel.getTo();
				// Private messages go only to the private tab. Public messages go to the chat tab,
				// and are also copied to the private tab when the logged-in user is their sender
				// or named target.
				if (to != null && to.getPrivate()) {
					chatWindow.addSystemMessage(receiveModel);
					isNewNotice = true;
				} else {
					if (getSelfInfoIfLive() != null) {
						long selfId = getSelfInfoIfLive().getData().getId();
						if (to != null && (receiveModel.getFrom().getId() == selfId || to.getId() == selfId)) {
							chatWindow.addSystemMessage(receiveModel);
							isNewNotice = true;
						}
					}
					chatWindow.addChatMessage(receiveModel);
				}
				// The red dot is shown only when the private tab is not the one on screen.
				if (isNewNotice && !findViewById(R.id.id_private_chat_textview).isSelected()) 
					findViewById(R.id.id_new_private_message_imageview).setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by id; an existing entry keeps its old nickname, and a missing one is appended
	 * and returned.
	 */
	private From findOrAddChatUser(long userId, String nickName) {
		From user = null;
		for (From item : chatUsers) {
			if (item.getId() == userId) {
				user = item;
				break;
			}
		}
		if (user == null) {
			user = new From();
			user.setId(userId);
			user.setNickName(nickName);
			chatUsers.add(user);
		}
		return user;
	}

	private void refreshRoom() { 
		// Removes a queued refresh so that a manual call and the timer do not lead to two pending
		// refreshes.
		handler.removeMessages(Request.REFESH_ROOM);
		getService().requestSpendRank(roomId);
		getService().requestAdmins(roomId);
		getService().requestViewers(roomId);
		// Star info is requested only until it arrives once.
		if (starInfo == null) 
			getService().requestStarInfo(roomId);
	}

	/**
	 * Does nothing until the service is bound. A new socket is opened when none exists, the
	 * current one is neither connected nor connecting, or the access token differs from the one it
	 * was opened with, for example after the user logs in.
	 */
	private void connectChat() {
		if (isServiceBound()) {
			String token = null;
			if (getService().getAccessToken() != null)
				token = getService().getAccessToken();
			// reconnect when there is no live socket or the login token changed
			if (chatSocket == null || (!chatSocket.isConnected() && !chatSocket.isConnecting()) || !StringUtils.isEqual(token, this.token)) {
				// The old socket's listener is detached before it is closed, so its close callback
				// does not start another reconnect.
				if (chatSocket != null) {
					chatSocket.setListener(null);
					chatSocket.close();
				}
				chatSocket = new ChatSocket();
				chatSocket.setListener(this);
				HashMap<String, String> pairMap = new HashMap<String, String>();
				pairMap.put("room_id", roomId + "");
				// Users who are not logged in connect without an access_token parameter.
				if (token != null)
					pairMap.put("access_token", token);
				pairMap.putAll(com.lansabex.android.sdk.lib.util.request.CommonParams.get());
				this.token = token;
				chatSocket.connect(ImageDefaults.getChatUrl(), pairMap);
			}
		}
	}

	private UserInfoResult getSelfInfoIfLive() {
		return isServiceBound() ? getService().getUserInfo() : null;
	}

	@Override
	public View buildChildView(Object data, View view) {
		SendGiftModel model = (SendGiftModel) data;
		if (view == null) {
			view = getLayoutInflater().inflate(R.layout.layout_present_gift_item, null);
			view.setTag(new View[] { view.findViewById(R.id.id_user_name), view.findViewById(R.id.id_star_name), view.findViewById(R.id.id_gift_icon), view.findViewById(R.id.id_gift_count) });
		}
		View[] children = (View[]) view.getTag();
		((TextView) children[0]).setText(model.getData().getFrom().getNickName());
		((TextView) children[1]).setText(getString(R.string.present_gift, model.getData().getTo().getNickName()));
		long giftId = model.getData().getGift().getId();
		GiftResult.Gift gift = null;
		// The icon is loaded only if the gift id is found in the service's gift list; otherwise
		// the reused view keeps its previous icon.
		if (getService().getOptionalGifts() != null) {
			List<GiftResult.Gift> gifts = getService().getOptionalGifts().getData().getGiftList();
			if (gifts != null) {
				for (GiftResult.Gift item : gifts) {
					if (item.getId() == giftId) {
						gift = item;
						break;
					}
				}
			}
		}
		if (gift != null)
			loadImage((ImageView) children[2], gift.getPicUrl(), null, ImageDefaults.DEFAULT_WIDTH, ImageDefaults.DEFAULT_HEIGHT, 0);
		long count = model.getData().getGift().getCount();
		((TextView) children[3]).setText(getString(R.string.gift_total, count));
		// A gift is big when count times price exceeds 1000 coins; for example, 5 gifts at 300
		// coins make 1500, so it is big. An unknown gift is never big.
		boolean bigGift = gift != null && count * gift.getCoinPrice() > 1000;
		int dp, textSize;
		int color;
		if (bigGift) {
			textSize = 16;
			dp = 30;
			color = Color.WHITE;
		} else {
			textSize = 12;
			dp = 15;
			color = 0xb2ffffff;
		}
		// Converts dp to pixels with rounding; 30 dp at density 2.0 gives 60 pixels.
		int px = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
		((TextView) children[0]).setTextSize(textSize);
		((TextView) children[1]).setTextSize(textSize);
		((TextView) children[1]).setTextColor(color);
		children[2].setLayoutParams(new LinearLayout.LayoutParams(px, px));
		children[2].requestLayout();
		((TextView) children[3]).setTextSize(textSize);
		((TextView) children[3]).setTextColor(color);
		return view;
	}

	@Override
	public void onSocketMessage(String message) {
		handleSocketMessage(message);
	}

	@Override
	public void onChatConnected() {
		com.umeng.a.a_2.a(this, "key_websocket_connect", "value_succeed");
	}

	@Override
	public void onSocketFailed() {
		// A failed connection is handled like a close: a notice appears and a reconnect is
		// scheduled.
		onSocketDisconnected();
		if (!isFinishing())
			com.umeng.a.a_2.a(this, "key_websocket_connect", "value_fail");
	}

	@Override
	public void onSocketClosed() {
		onSocketDisconnected();
	}

	/**
	 * Detaches the listener so the dead socket sends no more callbacks. Unless the activity is
	 * finishing, it posts a notice and reconnects after 5 seconds; connectChat then sees the
	 * socket is not connected and replaces it.
	 */
	private void onSocketDisconnected() {
		if (chatSocket != null)
			chatSocket.setListener(null);
		if (!isFinishing()) {
			chatWindow.addMessage(0, null, 0, null, getResources().getString(R.string.disconnected_reconnect_after_seconds, 5));
			handler.sendEmptyMessageDelayed(Request.RECONNECT_CHAT, 5000);
		}
	}

	@Override
	public void onSendGiftFailed(int code) {
		// error texts are consecutive string resources indexed by the error code
		TTShowApplication.showToast(2131231275 + code, 0);
	}

	@Override
	public void syncRoomState(long userId) {
		// When the service is bound, asks it to shut up the given user in this room.
		if (isServiceBound()) 
			getService().shutUpUser(roomId, userId); 
	}

	@Override
	public void onTimeStamp(long room, String timeStamp) {
		// Replies for other rooms are ignored. The path is either the host plus the room id, or
		// the signed .flv path with the k and t query values. Setting bufferStartTime here arms
		// the buffering listener.
		if (this.roomId == room) {
			com.umeng.a.a_2.a(this, "key_get_sync_time_time_consuming", System.currentTimeMillis() - syncStartTime);
			if (ImageDefaults.isDirectUrl()) 
				videoView.setVideoPath(ImageDefaults.getVideoHost() + roomId);
			else {
				// signed stream url: k is computed from key, stream path and server time
				String signText = com.lansabex.android.sdk.lib.util.security.SecurityUtils.hash("SIGN_KEY_PLACEHOLDER/ttshow/" + roomId + ".flv" + timeStamp);
				videoView.setVideoPath(ImageDefaults.getVideoHost() + roomId + ".flv?k=" + signText + "&t=" + timeStamp);
			}
			bufferStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void onShutUpList(long room, ShutUpResult result) {
		if (this.roomId == room) {
			// Only a list newer than the last applied one is used, and only when a user is logged
			// in. It can set isShutUp but never clears it; clearing happens on the
			// "manage.recover" message.
			if (lastShutUpTimestamp < result.getTimeStamp()) {
				if (isServiceBound() && getService().hasUserInfo()) {
					lastShutUpTimestamp = result.getTimeStamp();
					for (ShutUpResult.Data data : result.getData()) {
						if (getService().getUserInfo().getData().getId() == data.getXyUserId()) {
							isShutUp = true;
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public void onKickList(KickResult result) {
		if (isServiceBound() && getService().hasUserInfo()) {
			long userId = getService().getUserInfo().getData().getId();
			for (KickResult.Data data : result.getData()) {
				if (data.getXyUserId() == userId) {
					TTShowApplication.showToast(R.string.in_kick_up_mode, 0);
					// The socket listener is detached before finishing so no more messages are
					// handled.
					if (chatSocket != null)
						chatSocket.setListener(null);
					finish();
				}
			}
		}
	}

	@Override
	public void onNewChatUser(long userId, String nickName) {
		// Opens the gift dialog with the chosen user as target, adding the user to the chat list
		// first if needed.
		From user = findOrAddChatUser(userId, nickName);
		GiftDialog giftDialog = new GiftDialog(LiveActivity.this, LiveActivity.this, LiveActivity.this, LiveActivity.this, LiveActivity.this);
		giftDialog.setChatTarget(user);
		giftDialog.show();
	}

	@Override
	public void onChatTargetChanged(From chatTarget) {
		// A null target means everyone. The target is stored as the view's tag, where the send
		// button reads it.
		TextView textView = (TextView) findViewById(R.id.id_target_textview);
		if (chatTarget == null)
			textView.setText(getString(R.string.all_person));
		else
			textView.setText(chatTarget.getNickName());
		textView.setTag(chatTarget);
	}

	@Override
	public void onMessageClick(ReceiveModel model, boolean isSender) {
		// selfId is 0 when no user is logged in, so then only a user with id 0 counts as self.
		long selfId = isServiceBound() && getService().hasUserInfo() ? getService().getUserInfo().getData().getId() : 0;
		From user = null;
		// isSender picks whether the clicked sender or the message's recipient becomes the chat
		// target. Chatting with yourself is refused.
		if (isSender) {
			if (model.getFrom().getId().longValue() == selfId) {
				TTShowApplication.showToast(R.string.cant_chat_with_self, 0);
				return;
			}
			for (From item : chatUsers) {
				if (item.getId().equals(model.getFrom().getId())) {
					user = item;
					break;
				}
			}
			if (user == null) {
				user = model.getFrom();
				chatUsers.add(model.getFrom());
			}
		} else {
			if (model.getTo().getId().longValue() == selfId) {
				TTShowApplication.showToast(R.string.cant_chat_with_self, 0);
				return;
			}
			for (From item : chatUsers) {
				if (item.getId().equals(model.getTo().getId())) {
					user = item;
					break;
				}
			}
			if (user == null) {
				user = new From();
				user.setNickName(model.getTo().getNickName());
				user.setId(model.getTo().getId());
				chatUsers.add(user);
			}
		}
		((TextView) findViewById(R.id.id_target_textview)).setText(user.getNickName());
		findViewById(R.id.id_target_textview).setTag(user);
	}

	@Override
	public void onChatTargetSelected(long id, String nickName, boolean isPublic) {
		// Public selection unchecks the secret flag, and private selection checks it.
		From user = findOrAddChatUser(id, nickName);
		((TextView) findViewById(R.id.id_target_textview)).setText(user.getNickName());
		findViewById(R.id.id_target_textview).setTag(user);
		((CheckedTextView) findViewById(R.id.id_secret_speak_check_textview)).setChecked(!isPublic);
	}

	@Override
	public void sendGift(LiveDialog dialog, long userId, GiftResult.Gift gift, int number) {
		// Requires a gift and a positive number. The cost is number times price; for example, 3
		// gifts at 100 coins cost 300, so a balance of 500 becomes 200 and the spend total rises
		// by 300. The local balance changes before the service request is sent. If there are too
		// few coins, the recharge page opens with a message.
		if (gift == null) {
			TTShowApplication.showToast(R.string.please_select_gift, 0);
			return;
		}
		if (number <= 0) {
			TTShowApplication.showToast(R.string.please_give_gift_number, 0);
			return;
		}
		long needMoney = number * gift.getCoinPrice();
		long hasMoney = getService().getUserInfo().getData().getFinance().getCoinCount();
		if (hasMoney >= needMoney) {
			UserInfoResult.Finance temp = getService().getUserInfo().getData().getFinance();
			temp.setCoinCount(hasMoney - needMoney);
			temp.setCoinSpendTotal(temp.getCoinSpendTotal() + needMoney);
			getService().sendGift(roomId, gift.getId(), userId, number);
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
			dialog.dismiss();
		} else {
			Intent intent = new Intent(LiveActivity.this, RechargeActivity.class);
			intent.putExtra("message", getString(R.string.money_not_enough));
			startActivity(intent);
		}
	}

	/**
	 * Becoming visible restarts the video after 150 ms if the room is live; becoming hidden stops
	 * it.
	 */
	public void onVideoVisibilityChanged(boolean isVisible) {
		if (isVisible) {
			if (isLive)
				handler.sendEmptyMessageDelayed(Request.SHOW_VIDEO, 150);
		} else 
			stopVideo();
	}

	@Override
	public void onRecoverUser(long userId) {
		if (isServiceBound()) 
			getService().recoverUser(roomId, userId);
	}

	@Override
	public void onKickUser(long userId) {
		if (isServiceBound()) 
			getService().kickUser(roomId, userId);
	}

	@Override
	public void onAddAdmin(long userId) {
		if (isServiceBound()) 
			getService().addAdmin(roomId, userId);
	}

	@Override
	public void onRemoveAdmin(long userId) {
		if (isServiceBound()) 
			getService().removeAdmin(roomId, userId);
	}

	@Override
	public void onAudienceList(UserResult result) {
		selfResult = result;
		liveRoomController.refresh();
	}

	@Override
	public void onAdminList(UserResult result) {
		otherResult = result;
		liveRoomController.refresh();
	}

	@Override
	public void onStarInfo(StarInfoResult result) {
		// Every reply replaces starInfo; the greeting is added only on the first reply for this
		// star that has a greeting.
		starInfo = result;
		// show the star's greeting once as a private message to the viewer
		if (!greetingSent && result.getData().getUser().getId() == starId && result.getData().getRoom().getGreetings() != null) {
			greetingSent = true;
			ReceiveModel receiveModel = new ReceiveModel();
			From sendFrom = new From();
			sendFrom.setNickName(result.getData().getUser().getNickName());
			sendFrom.setId(result.getData().getUser().getId());
			receiveModel.setFrom(sendFrom);
			To sendTo = new To();
			sendTo.setNickName(getString(R.string.you));
			sendTo.setId(isServiceBound() && getService().hasUserInfo() ? getService().getUserInfo().getData().getId() : 0);
			sendTo.setPrivate(true);
			receiveModel.setTo(sendTo);
			receiveModel.setContent(result.getData().getRoom().getGreetings());
			// The greeting is passed through handleSocketMessage as a private message, so it shows
			// in the private tab.
			receiveModel.setRoomId(result.getData().getUser().getStar().getRoomId());
			try {
				handleSocketMessage(JsonUtils.getObjectMapper().writeValueAsString(receiveModel));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSendGiftSucceeded() {
		TTShowApplication.showToast(R.string.send_gift_success, 0);
	}

	@Override
	public void onSpendRank(RankSpendResult rankSpendResult) {
		// Only replies with code 1 are used. The first five entries fill the avatars, and any
		// remaining slots get the default image; for example, 3 entries fill slots 1 to 3 and
		// reset 4 and 5. The controller is refreshed whatever the reply.
		if (rankSpendResult != null && rankSpendResult.getCode() == 1) {
			this.rankSpendResult = rankSpendResult;
			List<RankSpendResult.Data> dataList = rankSpendResult.getData();
			int dataSize = dataList.size();
			ImageView imageView;
			RankSpendResult.Data data;
			for (int index = 0; index < fansRankImageIds.length && index < dataSize; index++) {
				imageView = (ImageView) findViewById(fansRankImageIds[index]);
				data = dataList.get(index);
				loadBackground(imageView, data.getPicUrl(), data.getPicCacheName(), ImageDefaults.DEFAULT_WIDTH, ImageDefaults.DEFAULT_HEIGHT);
			}
			for (int index = dataSize; index < fansRankImageIds.length; index++) {
				imageView = (ImageView) findViewById(fansRankImageIds[index]);
				imageView.setBackgroundResource(R.drawable.img_fans_rank_default);
			}
		}
		liveRoomController.refresh();
	}

	/**
	 * Re-renders expression spans in the input after each edit.
	 */
	private final class SensitiveWordWatcher implements TextWatcher {
		private String lastText;

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// setText below triggers this callback again; comparing with lastText ends that second
			// pass. The selection is saved first and restored after, because setText moves the
			// caret.
			if (!StringUtils.isEqual(editable.toString(), lastText)) {
				int selectionStart = messageInput.getSelectionStart();
				int selectionEnd = messageInput.getSelectionEnd();
				lastText = editable.toString();
				SpannableStringBuilder builder = new SpannableStringBuilder(lastText);
				ExpressionData.applyExpressions(LiveActivity.this, messageInput, builder, 0, lastText.length(), getResources().getColor(R.color.broadcast_content));
				messageInput.setText(builder, TextView.BufferType.SPANNABLE);
				messageInput.setSelection(selectionStart, selectionEnd);
			}
		}
	}

}
