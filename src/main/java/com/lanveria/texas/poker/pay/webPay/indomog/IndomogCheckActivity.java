/*
 * Screen for paying with a card number and password: the user picks the chip or cash tab, fills in
 * both fields and presses OK. The click listener validates the input, picks the purchase type from
 * whichever panel is showing and calls toChongzhiByIndomog. That method builds a GET URL and
 * passes it to IndomogCheckManager. The manager's result comes back through RechargeCallBack,
 * which reacts only to failure.
 */
package com.lanveria.texas.poker.pay.webPay.indomog;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveria.entity.common.ButtonTouchStateListener;
import com.lanveria.entity.common.ClickFilter;
import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.umeng.CommonEvent;
import com.lanveria.entity.widget.TabSlider;
import com.lanveria.market.R;

public class IndomogCheckActivity extends Activity{

    private IndomogCheckManager indomogManager;
    private MarketOnClickListener marketOnClickListener;
	private TabSlider mSlider = null;
    private EditText buy_number;
	private EditText buy_pwd;
	/**
	 * Purchase type sent as ptype: 0 while the chip panel is visible, 1 for cash. It is recomputed
	 * on each OK press.
	 */
	private int czType=0;
	private Button buy_OK;
	private TextView buy_warning;
	private ButtonTouchStateListener buttonTouchListener=ButtonTouchStateListener.getInstance();
	public static String indomog_cardpay="https://pay.cardgame.example/card_create_order.php";
	public final int ALERTPOPUPID=109;
	private RelativeLayout chip_info,cash_info;
	private TextView chip_radio,cash_radio;
	private ImageView faq_btn_budge;
	private TextView pwd_warn,num_warn;
	private boolean isGuest=false;
	private String siteMid="";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_ind);
        // With no extra, the screen treats the user as a guest, which selects the guest appid
        // later.
        isGuest = getIntent().getBooleanExtra("isGuest",true);
        siteMid = getIntent().getStringExtra("siteMid");

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	indomogManager=new IndomogCheckManager(this);

        // initUI must run first, because setListeners uses the views it looks up and would hit
        // null fields otherwise.
        initUI();
        setListeners();
    }
	private void setListeners() {
		marketOnClickListener=new MarketOnClickListener();
		chip_radio.setOnTouchListener(buttonTouchListener);
		chip_radio.setOnClickListener(marketOnClickListener);
		cash_radio.setOnTouchListener(buttonTouchListener);
		cash_radio.setOnClickListener(marketOnClickListener);
		buy_OK.setOnTouchListener(buttonTouchListener);
		buy_OK.setOnClickListener(marketOnClickListener);
	}

	private void initUI() {
		buy_OK=(Button)findViewById(R.id.BtnOK);
		buy_number=(EditText)findViewById(R.id.snumber);
		buy_pwd=(EditText)findViewById(R.id.pwd);
		buy_warning=(TextView)findViewById(R.id.wtext);
		
		chip_info=(RelativeLayout)findViewById(R.id.chip_info);
		cash_info=(RelativeLayout)findViewById(R.id.cash_info);
		
		num_warn=(TextView)findViewById(R.id.num_warn);
		pwd_warn=(TextView)findViewById(R.id.pwd_warn);
		
		chip_radio=(TextView)findViewById(R.id.chip_radio);
		cash_radio=(TextView)findViewById(R.id.cash_radio);
		faq_btn_budge=(ImageView)findViewById(R.id.faq_btn_budge);
		
		// Starts on the chip tab, matching the slider's first tab and a ptype of 0.
		chip_info.setVisibility(View.VISIBLE);
		cash_info.setVisibility(View.GONE);
		mSlider=new TabSlider(faq_btn_budge);
		mSlider.setTabWidthByLayX(369);
	}
	
	public void toChongzhiByIndomog(String number, String pwd, int type) {
		int appid;
		// Guest and non-guest users send different fixed appid values. The other query values are
		// fixed too, except sitemid, the type, the two card fields and ctime, which is the current
		// time in milliseconds.
		if (isGuest){
			appid = 120;
		}else{
			appid = 119;
		}
		long time = System.currentTimeMillis();
		String url = indomog_cardpay
				+"?"
				+"sid=7"
				+"&appid=" + appid
				+"&sitemid=" + siteMid
				+"&pmode=46"
				+"&ptype=" +  type
				+"&cardcode=" + number
				+"&cardpwd=" + pwd
				+"&ctime=" + time;
		// Masks the password in the log: with password "1234" the logged URL holds "&cardpwd=***"
		// instead.
		CommonEvent.Log.i("MarketActivityInd", "MarketActivityInd: url = " + url.replace("&cardpwd=" + pwd, "&cardpwd=***"));
		indomogManager.goRecharge(url, new RechargeCallBack());
	}
	
    class RechargeCallBack implements ICallBackListener{
	
		@Override
		public void onSucceed() {
		}
	
		@Override
		public void onFailed() {
			// On failure the error text is shown and the password field is cleared so the user
			// enters it again. Every other outcome, success included, leaves the screen unchanged.
			buy_warning.setVisibility(View.VISIBLE);
			buy_pwd.setText("");
		}
	
		@Override
		public void onNetWorkError(String message) {
		}

		@Override
		public void onJsonError(String message) {
		}

		@Override
		public void onUserDefineError(int code, String message) {
		}

		@Override
		public void onAbort(String message) {
		}
	}
	
	class MarketOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clicks that ClickFilter flags as repeated are dropped before any handling, which
			// guards against sending the same request twice.
			if(ClickFilter.TestMultiClick()){
				return;
			}
			CommonEvent.Log.i(this+"", "-----isVisible--------------->"+v.getId());
			if(chip_radio.equals(v)){
				cash_info.setVisibility(View.GONE);
				chip_info.setVisibility(View.VISIBLE);
				buy_OK.setText("Beli chip");
				mSlider.slideTo(0);
			}else if(cash_radio.equals(v)){
				chip_info.setVisibility(View.GONE);
				cash_info.setVisibility(View.VISIBLE);
				mSlider.slideTo(1);
				buy_OK.setText("Beli cash");
			}else if(buy_OK.equals(v)){
				String numTemp=buy_number.getText().toString().trim();
				String pwdTemp=buy_pwd.getText().toString().trim();
				czType=(chip_info.getVisibility()==View.VISIBLE) ? 0 : 1;
				// The number is checked before the password, and both are trimmed, so
				// whitespace-only input counts as empty. Only one field warning shows at a time,
				// and nothing is sent until both fields are filled.
				if("".equals(numTemp)){
					pwd_warn.setVisibility(View.GONE);
					num_warn.setVisibility(View.VISIBLE);
					return;
				}else if("".equals(pwdTemp)){
					num_warn.setVisibility(View.GONE);
					pwd_warn.setVisibility(View.VISIBLE);
					return;
				}else{
					buy_warning.setVisibility(View.GONE);
					num_warn.setVisibility(View.GONE);
					pwd_warn.setVisibility(View.GONE);
					toChongzhiByIndomog(numTemp,pwdTemp, czType);
				}
			}
		}
	}
    
}
