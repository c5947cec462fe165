/*
 * Lets a viewer rename themselves from the live room. show() builds the content only once star
 * info is loaded. The content is a label with the current nickname and an edit box prefilled with
 * the room's nick format. Confirm checks the text with LoginHelper.isTextAllowed, stores it in the
 * cached user info, uploads that info through GiftSender and closes the dialog. The upload result
 * arrives later through onDataChanged as a toast.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.event.DataListener;
import com.brirovio.android.beauty.lib.event.EventCenter;
import com.brirovio.android.beauty.lib.event.EventType;
import com.brirovio.android.beauty.lib.model.StarInfoResult;
import com.brirovio.android.beauty.lib.ui.LiveRoomState;
import com.brirovio.android.beauty.lib.util.GiftSender;
import com.brirovio.android.beauty.lib.util.KeyboardUtil;
import com.brirovio.android.beauty.lib.util.LoginHelper;
import com.brirovio.android.beauty.lib.util.ToastUtil;
import com.brirovio.android.beauty.lib.util.UserInfoHelper;
import com.brirovio.android.beauty.lib.widget.dialog.CustomDialog;

/**
 * Asks for a new nickname and uploads it. It registers for upload result events in the constructor
 * and removes them in dismiss, or after the result of its upload.
 */
public final class ModifyNicknameDialog
  extends CustomDialog
  implements DataListener
{
  public ModifyNicknameDialog(Context context)
  {
    super(context);
    EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_SUCCESS, this);
    EventCenter.getInstance().register(EventType.UPLOAD_USER_INFO_FAIL, this);
  }

  @Override
  public final void dismiss()
  {
    // Any close that goes through this method stops listening; the confirm path calls
    // super.dismiss() directly and keeps listening.
    super.dismiss();
    EventCenter.getInstance().unregister(this);
  }

  @Override
  public final void onDataChanged(EventType eventType, Object data)
  {
    if (eventType.equals(EventType.UPLOAD_USER_INFO_SUCCESS))
      ToastUtil.show(R.string.modify_nick_name_success, 0);
    else if (eventType.equals(EventType.UPLOAD_USER_INFO_FAIL))
      ToastUtil.show(R.string.modify_nick_name_fail, 0);
    // Either event unregisters, so each dialog shows at most one result toast.
    EventCenter.getInstance().unregister(this);
  }

  @Override
  public final void show()
  {
    Context context = getContext();
    StarInfoResult starInfo = LiveRoomState.getStarInfo();
    // Without star info the dialog is not shown; only a toast saying star info is being requested
    // appears.
    if (starInfo != null)
    {
      setPrimaryText(R.string.setting_nickname_confirm);
      // The primary click handler closes the dialog itself, and only for allowed text, so rejected
      // text leaves the dialog open for another try.
      disableAutoDismiss();
      View contentView = View.inflate(context, R.layout.layout_setting_nickname, null);
      ((TextView)contentView.findViewById(R.id.id_origin_nickname)).setText(context.getString(R.string.origin_nickname, new Object[] { UserInfoHelper.getUserInfo().getData().getNickName() }));
      // The edit box starts with the room's nick format rather than the current nickname, which
      // appears only in the label.
      String nickFormat = starInfo.getData().getRoom().getNickFormat();
      final EditText nicknameEdit = (EditText)contentView.findViewById(R.id.id_new_nickname_edittext);
      nicknameEdit.setText(nickFormat);
      setContent(contentView);
      setPrimaryListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
          // The keyboard is hidden before the text is read; a rejected name sends nothing and
          // changes nothing.
          KeyboardUtil.hideKeyboard(nicknameEdit);
          String nickname = nicknameEdit.getText().toString();
          if (LoginHelper.isTextAllowed(nickname, true))
          {
            // The nickname is set on the cached user info object, and that whole object is what
            // gets uploaded.
            UserInfoHelper.getUserInfo().getData().setNickName(nickname);
            GiftSender.uploadUserInfo(UserInfoHelper.getUserInfo(), 0);
            // Closed without unregistering: the upload's result event still shows its toast.
            ModifyNicknameDialog.super.dismiss();
          }
        }
      });
      // Hides the keyboard on every close, including back or outside taps, which do not pass
      // through the confirm handler.
      setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override
        public final void onDismiss(DialogInterface dialogInterface)
        {
          KeyboardUtil.hideKeyboard(nicknameEdit);
        }
      });
      super.show();
    }
    else
    {
      ToastUtil.show(context.getString(R.string.requesting_star_info), 0);
    }
  }
}
