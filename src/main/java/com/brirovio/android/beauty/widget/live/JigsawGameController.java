/*
 * Runs the live-room jigsaw game on this client. Puzzle begin and win messages reach onDataChanged
 * through EventCenter. A begin message loads the puzzle image and opens a JigsawDialog with a
 * start sound. A win message plays a win or lose sound and shows a result image. The dialog calls
 * back onStepChanged to report steps to the server and onFinished when it ends. The puzzleActive
 * flag, shared by these paths, decides whether a win message is shown, and release undoes the
 * constructor's registration.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;

import com.lansabex.android.sdk.lib.util.SdkInitializer;
import com.lansabex.android.sdk.lib.cloudapi.BaseResult;
import com.lansabex.android.sdk.lib.request.RequestBuilder;
import com.lansabex.android.sdk.lib.request.RequestCallback;
import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.cache.StringCache;
import com.brirovio.android.beauty.lib.config.ApiUrls;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventData;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.CacheUtils;
import com.brirovio.android.beauty.lib.util.StatisticsHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.widget.game.Jigsaw.ImagePreviewDialog;
import com.brirovio.android.beauty.widget.game.Jigsaw.JigsawDialog;

import org.json.JSONObject;

public final class JigsawGameController
  implements DataListener, JigsawDialog.JigsawDialogListener
{
  Context context;
  SoundPool soundPool;
  int startSoundId;
  private int winSoundId;
  private int loseSoundId;
  /**
   * Last dialog opened; a begin message is ignored while this dialog is still showing.
   */
  JigsawDialog puzzleDialog;
  /**
   * True from the moment a puzzle dialog is shown until it finishes, a win message is handled, or
   * a new begin message arrives; win messages are shown only while it is true.
   */
  boolean puzzleActive;

  public JigsawGameController(Context context)
  {
    this.context = context;
    this.soundPool = new SoundPool(3, 2, 0);
    this.startSoundId = this.soundPool.load(context, R.raw.sound_jigsaw_start, 0);
    this.winSoundId = this.soundPool.load(context, R.raw.sound_jigsaw_win, 0);
    this.loseSoundId = this.soundPool.load(context, R.raw.sound_jigsaw_no_win, 0);
    EventCenter.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_BEGIN, this, EventData.getDefault());
    EventCenter.getInstance().register(EventType.MESSAGE_PARSE_PUZZLE_WIN, this, EventData.getDefault());
  }

  /**
   * Call when the controller is no longer used. After this the loaded sound ids cannot be played
   * and no puzzle event reaches it.
   */
  public final void release()
  {
    this.soundPool.release();
    EventCenter.getInstance().unregister(this);
  }

  /**
   * Called by the jigsaw dialog with a step value. It sends live/puzzle_win with the access token,
   * room id, the step and the SDK config's "f" value as qd, and passes a null callback, so the
   * response is not handled here.
   */
  @Override
  public final void onStepChanged(int step)
  {
    // reports the solved puzzle only when a user is signed in
    if (CacheUtils.getObjectCache().contains("AccessToken"))
      new RequestBuilder<>(BaseResult.class, ApiUrls.getApiHost(), "live/puzzle_win").addArgument(UserInfoHelper.getAccessToken()).addArgument(Long.valueOf(LiveRoomState.getRoomId())).addParam("step", step).addParam("qd", SdkInitializer.Config.getParams().get("f")).execute((RequestCallback) null);
    else
      ToastUtil.show(R.string.please_login, 0);
  }

  @Override
  public final void onFinished(int result)
  {
    // Clearing the flag here means a win message arriving after the player has finished shows no
    // result.
    this.puzzleActive = false;
    // Records 0 when result is 0 and 1 for any other result; a value of 2 is recorded when a
    // puzzle opens.
    StatisticsHelper.recordEvent("game", "click", "jigsaw", (result == 0) ? 0L : 1L);
  }

  @Override
  public final void onDataChanged(EventType eventType, Object data)
  {
    if (EventType.MESSAGE_PARSE_PUZZLE_BEGIN.equals(eventType))
    {
      // A begin message carries an Object[] of text, image url, row value and column value, in
      // that order; any other shape throws ClassCastException on these casts.
      Object[] values = (Object[])data;
      final String puzzleText = (String)values[0];
      String imageUrl = (String)values[1];
      Integer rowValue = (Integer)values[2];
      Integer colValue = (Integer)values[3];
      // Reset before anything else, so a win message that arrives while the new image is still
      // loading is not shown.
      this.puzzleActive = false;
      // A new puzzle is dropped while an earlier dialog is still on screen, and also when no star
      // info is loaded yet.
      if ((this.puzzleDialog == null) || (!this.puzzleDialog.isShowing()))
      {
        final int row = rowValue.intValue();
        final int col = colValue.intValue();
        if (LiveRoomState.getStarInfo() != null)
        {
          // Drops anything cached under this url with both sizes at Integer.MAX_VALUE, then loads
          // it again with the same sizes.
          CacheUtils.getStringCache().remove(imageUrl, 2147483647, 2147483647);
          CacheUtils.getStringCache().loadBitmap(imageUrl, 2147483647, 2147483647, new StringCache.ImageLoadCallback()
          {
            @Override
            public final void onImageLoaded(String url, Bitmap bitmap)
            {
              // Runs when the bitmap arrives and uses the row, column and text captured when the
              // message came in; the flag turns true only after the dialog is shown.
              String nickName = LiveRoomState.getStarInfo().getData().getUser().getNickName();
              JigsawGameController.this.soundPool.play(JigsawGameController.this.startSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
              JigsawGameController.this.puzzleDialog = new JigsawDialog(JigsawGameController.this.context, nickName, puzzleText, bitmap, row, col);
              JigsawGameController.this.puzzleDialog.setListener(JigsawGameController.this);
              JigsawGameController.this.puzzleDialog.show();
              JigsawGameController.this.puzzleActive = true;
              StatisticsHelper.recordEvent("game", "click", "jigsaw", 2L);
            }
          });
        }
      }
    }
    else if (EventType.MESSAGE_PARSE_PUZZLE_WIN.equals(eventType))
    {
      if (this.puzzleActive)
      {
        // The winner id comes from data_d.user_id; a value that is not a decimal number makes
        // Long.valueOf throw NumberFormatException.
        long winnerId = Long.valueOf(((JSONObject)data).optJSONObject("data_d").optString("user_id")).longValue();
        boolean isWinner = UserInfoHelper.getUserInfo().getData().getId() == winnerId;
        this.soundPool.play(isWinner ? this.winSoundId : this.loseSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
        new ImagePreviewDialog(this.context, isWinner ? R.drawable.img_jigsaw_win : R.drawable.img_jigsaw_no_win).show();
      }
      // Cleared in every case, so only the first win message for a puzzle shows a result.
      this.puzzleActive = false;
    }
  }
}
