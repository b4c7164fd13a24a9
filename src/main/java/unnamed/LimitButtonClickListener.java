/*
 * Routes clicks from the subscribe options screen to its fragment by view id: book-in, one of five
 * rule buttons, one of two fund buttons, or the risk prompt. Any other id is ignored.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.valnolor.cpb.R;

class LimitButtonClickListener implements View.OnClickListener
{
  
  final SubscribeOptionFragment host;
  
  LimitButtonClickListener(SubscribeOptionFragment sub)
  {
      host = sub;
  }
  
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.book_in:
        host.onBookInClick(v);
        break;
      case R.id.limit_1w_btn:
      case R.id.limit_2w_btn:
      case R.id.limit_3w_btn:
      case R.id.limit_4w_btn:
      case R.id.limit_5w_btn:
        // The rule and fund ids must belong to TextViews, or these casts throw.
        host.selectRule((TextView) v);
        break;
      case R.id.max_loss_limit01:
      case R.id.max_loss_limit02:
        host.selectFund((TextView) v);
        break;
      case R.id.agree_prompt_text:
        host.onRiskClick(v);
        break;
      default:
        break;
    }
  }
}
