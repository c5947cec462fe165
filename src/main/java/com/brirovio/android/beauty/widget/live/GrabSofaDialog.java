/*
 * Lets the viewer bid for a sofa slot. The dialog shows a coin price and raises it on each tap of
 * the add button. When confirm is tapped, it passes the slot index and the final price to the
 * caller's listener. Cancel, or a touch outside the dialog, closes it without calling the
 * listener. The price lives only in this dialog, so each new dialog starts from the price given to
 * its constructor.
 */
package com.brirovio.android.beauty.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brirovio.android.beauty.R;
import com.brirovio.android.beauty.lib.widget.dialog.StyledDialog;

public final class GrabSofaDialog
  extends StyledDialog
{
  private OnGrabSofaRequestListener listener;
  private long price = 0L;
  private int slotIndex;

  public GrabSofaDialog(Context context, int slotIndex, long price, OnGrabSofaRequestListener listener)
  {
    super(context, R.layout.layout_grab_sofa_dialog);
    // Confirm calls the listener without a check, so a null one is refused here, right after
    // super(...) has built the dialog.
    if (listener == null)
      throw new IllegalArgumentException("OnGrabSofaRequestListener must not be null!");
    this.price = price;
    this.slotIndex = slotIndex;
    this.listener = listener;
    ((TextView)findViewById(R.id.id_grab_sofa_coin_count)).setText(context.getString(R.string.sofa_base_price, new Object[] { Long.valueOf(price) }));
    findViewById(R.id.id_grab_sofa_add_btn).setOnClickListener(this.clickListener);
    findViewById(R.id.id_grab_confirm_btn).setOnClickListener(this.clickListener);
    findViewById(R.id.id_grab_cancel_btn).setOnClickListener(this.clickListener);
    setCanceledOnTouchOutside(true);
  }

  /**
   * Field initializers run right after super(...) returns, so this listener already exists when
   * the constructor attaches it to the three buttons.
   */
  private View.OnClickListener clickListener = new View.OnClickListener()
  {
    @Override
    public final void onClick(View view)
    {
      switch (view.getId())
      {
      case R.id.id_grab_sofa_add_btn:
        // each tap raises the offered price by 100 coins
        GrabSofaDialog.this.price += 100L;
        ((TextView)GrabSofaDialog.this.findViewById(R.id.id_grab_sofa_coin_count)).setText(GrabSofaDialog.this.getContext().getString(R.string.sofa_base_price, new Object[] { Long.valueOf(GrabSofaDialog.this.price) }));
        break;
      case R.id.id_grab_confirm_btn:
        // The listener runs before dismiss. For example, starting at 500 and tapping add twice
        // passes (slotIndex, 700).
        GrabSofaDialog.this.listener.onGrabSofaRequest(GrabSofaDialog.this.slotIndex, GrabSofaDialog.this.price);
        GrabSofaDialog.this.dismiss();
        break;
      case R.id.id_grab_cancel_btn:
        GrabSofaDialog.this.dismiss();
        break;
      default:
        break;
      }
    }
  };

  public static abstract interface OnGrabSofaRequestListener
  {
    public abstract void onGrabSofaRequest(int slotIndex, long price);
  }
}
