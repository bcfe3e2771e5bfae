/*
 * Hosts a Cocos2d-x native game and connects it to Google Play Games sign-in, leaderboards and
 * achievements, to purchases, ads and analytics. Native code gets the instance through rtnActivity
 * and calls jniCall, jniCallRank, callPay or callPayTest. Results go back through the native
 * callCJson, and pause/resume through callActState. Sign-in state lives in the static isSign flag
 * and is also saved as "existsSign" in the "ranks" preferences, which score submission and the
 * rank-login action read. A purchase runs callPay, spend, readPaycode, order, the pay listener and
 * then payResultCall.
 */
package com.game.combo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.google.games.basegameutils.GameHelper;
import com.lyhj.game.fruitsmasher.R;
import com.callevex.ads.MyLinearLayout;
import com.callevex.ads.MySDK;
import com.callevex.log.MyLog;
import com.callevex.pay.IPayResultListener;
import com.callevex.pay.PayUtil;
import com.callevex.util.Configure;
import com.callevex.util.IOUtils;
import com.callevex.util.ServerDataInit;
import com.callevex.util.SharePresferencesUtils;
import com.callevex.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.zl.properties.ICall;
import com.zl.properties.IPayState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressLint("NewApi")
public class GameMain extends Cocos2dxActivity implements GameHelper.GameHelperListener {
	private Call call;
	static{
		// Loaded in the static initializer so the native callActState and callCJson resolve before
		// any instance exists.
		System.loadLibrary("game");
	}
	/**
	 * Callback that sign-in events and toSign use to report the current signed-in state.
	 */
	public interface Call{
		public void signState(boolean isSign);
	} 
	/**
	 * Action codes 0x64 to 0x6a are 100 to 106, the same values callPayTest switches on.
	 */
	static final int  DIALOG_ACTION_PAY_LIFE_ADD3= 0x64;
	static final int  DIALOG_ACTION_PAY_LIFE_FULL= 0x65;
	static final int  DIALOG_ACTION_PAY_STEP= 0x66;
	static final int  DIALOG_ACTION_PAY_TIME= 0x67;
	static final int  DIALOG_ACTION_PAY_UNLIMITED= 0x68; //无限复活
	static final int  DIALOG_ACTION_PAY_SKIPSTAGE = 0x69;//跳过该关卡
	static final int  DIALOG_ACTION_PAY_MAGIC = 0x6a;//魔法道具
	static int ACTION_SHARE = 1100;
	static int ACTION_SHARE_SUCCESS = 1101;
	static int ACTION_SHARE_FAIL = 1102;
	static int ACTION_RATE = 1201;
	static int ACTION_RATE_SYS = 1202;
	static int ACTION_EXIT =1301;
	static int ACTION_EXIT_BACK =1302;
	static int ACTION_AD_PAUSE = 2000;
	static int ACTION_AD_RESULT = 2001;
	static int ACTION_MORE = 2002;
	static int ACTION_RANKS = 3000;
	static int ACTION_RANKS_LOGIN = 3001;
	GameHelper mHelper;
	/**
	 * Set in onCreate and returned to native code by rtnActivity, so it is null until the first
	 * onCreate.
	 */
	static GameMain cc;
	static boolean isSign = false;
	/**
	 * Set when leaderboards were asked for while signed out, so onSignInSucceeded opens them once
	 * sign-in completes.
	 */
	boolean isRank;
	SharedPreferences share;
	
	@Override
	public void onSignInFailed() {
		isSign = false;
		// The saved flag outlives the process, unlike isSign; submitScore and jniCall read it.
		share.edit().putBoolean("existsSign",false).commit();
		if(call!=null){
			call.signState(false);
		}
	}
	public void setCall(Call call){
		this.call = call;
	}
	@Override
	public void onSignInSucceeded() {
		share.edit().putBoolean("existsSign",true).commit();
		isSign = true;
		if(call!=null){
			call.signState(true);
		}
		if(isRank){
			toRank();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Forwarded so GameHelper receives the result of the sign-in resolution screens it starts.
		mHelper.onActivityResult(requestCode, responseCode, intent);
	}
	public void toSign(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isSign){
					mHelper.beginUserInitiatedSignIn();
				}else{
					mHelper.signOut();
					isSign = false;
					mHelper.beginUserInitiatedSignIn();
					if(call !=null){
						call.signState(false);
					}
				}
			}
		});
	}
	public void toRank(){
		if(mHelper.isSignedIn()){
			isRank  = false;
			// Request code 1; its result comes back through onActivityResult to GameHelper.
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), 1);
		}else{
			isRank = true;
			toSign();
		}
	}
	public void submitScore(int type,long score){
		try{
			System.out.println(String.format(">>>>>>>>submitScore>>>type:%d   score:%d",type,score));
			// Uses the saved flag, not mHelper.isSignedIn(), so a flag left true from an earlier
			// run still leads to the API calls; the catch below absorbs any exception they throw.
			if(share.getBoolean("existsSign", false)){
				// The thresholds are not exclusive, so a score of 60000 unlocks the 50000, 20000,
				// 10000 and 5000 achievements in one call.
				if(score> 105000){
					Games.Achievements.unlock(mHelper.getApiClient(), getString(R.string.achievement_more_than_105000));
				}
				if(score> 50000){
					Games.Achievements.unlock(mHelper.getApiClient(), getString(R.string.achievement_more_than_50000));
				}
				if(score> 20000){
					Games.Achievements.unlock(mHelper.getApiClient(), getString(R.string.achievement_more_than_20000));
				}
				if(score> 10000){
					Games.Achievements.unlock(mHelper.getApiClient(), getString(R.string.achievement_more_than_10000));
				}
				if(score> 5000){
					Games.Achievements.unlock(mHelper.getApiClient(), getString(R.string.achievement_more_than_5000));
				}
				// A type outside 0 to 2 unlocks achievements but submits no leaderboard score.
				if(type==0){
					Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_easy_mode),score);
				}else if(type==1){
					Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_normal_mode),score);
				}else if(type==2){
					Games.Leaderboards.submitScore(mHelper.getApiClient(), getString(R.string.leaderboard_head_mode),score);
				}
			}else{
				// Starts sign-in through toRank, which sets isRank so the leaderboards open after
				// sign-in; this score itself is not resent.
				toRank();
			}
		}catch(Exception e){
			MyLog.d("", "submitScore error", e);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cc = this;
		new ServerDataInit().initServer(this, true);
		share =getSharedPreferences("ranks", Context.MODE_PRIVATE);
		mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
		mHelper.setup(this);
		addBanner();
	}
	/**
	 * An action code outside the seven constants yields an empty pay code.
	 */
	private String readPaycode(int actionType){
		String paycode = "";
		if(actionType ==DIALOG_ACTION_PAY_TIME){//time
			paycode = "30000811614401";
		}else if(actionType ==DIALOG_ACTION_PAY_MAGIC){
			paycode = "30000811614406";
		}else if(actionType ==DIALOG_ACTION_PAY_STEP){
			paycode = "30000811614402";
		}else if(actionType ==DIALOG_ACTION_PAY_SKIPSTAGE){
			paycode ="30000811614403";
		}else if(actionType ==DIALOG_ACTION_PAY_LIFE_FULL){
			paycode ="30000811614404";
		}else if(actionType ==DIALOG_ACTION_PAY_LIFE_ADD3){
			paycode ="30000811614405";
		}else if(actionType ==DIALOG_ACTION_PAY_UNLIMITED){
			paycode ="30000811614407";
		}
		return paycode;
	}
	public void order(Context context,String payCode,String msg, IPayState pState){
		// prices as callPayTest states them, by the pay code's last digit
		float price = new float[]{0,2,2,3,2,3,3,30}[payCode.isEmpty()?0:payCode.charAt(payCode.length()-1)-'0'];
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The pay library is initialized on every order, just before pay, on the UI
				// thread.
				PayUtil.get().init(context);
				PayUtil.get().pay(context, payCode, price, new IPayResultListener() {
					@Override
					public void success(String orderId, String resultString, int payType, float payAmount) {
						// The order is finished with the pay library before the game is told of
						// success.
						PayUtil.get().payFinish(context, orderId, payType);
						pState.Success(orderId);
					}
					@Override
					public void fail(String resultString) {
						pState.failure(resultString);
					}
				});
			}
		});
	}
	/**
	 * Turns the pay result into a state for the ICall, 1 for success and 0 for failure, after
	 * recording the pay code in preferences and logging an analytics event.
	 */
	void spend(final int type,final ICall call){
		final String actionCode = readPaycode(type);
		Log.d("", ">>>>>>>>>>>>>spend  actionCode:"+actionCode+"   type:"+type);
		SharePresferencesUtils.put(this, "action_code", actionCode);
		MobclickAgent.onEvent(this, "action_"+actionCode);
		order(this, actionCode, "", new IPayState() {
			@Override
			public void failure(String arg0) {
				call.call(0);
			}
			@Override
			public void Success(String arg0) {
				call.call(1);
				MobclickAgent.onEvent(GameMain.this, "action_success_"+actionCode);
			}
		});
	}
	static final String MSG_FORMAT = "需要%d元购买%s,点击确认购买?";
	String msg = MSG_FORMAT;
	/**
	 * On state 1 the game receives flag 1 through payResultCall and sees a success toast; on any
	 * other state it receives flag 0 and a failure toast.
	 */
	public void callPay(final int actionCode){
		spend(actionCode, new ICall() {
			@Override
			public void call(int state) {
				if(state==1){
					SharePresferencesUtils.put(GameMain.this, "action_code", actionCode);
					MobclickAgent.onEvent(GameMain.this, "action_"+actionCode);
					payResultCall(actionCode,true,"pay success");
					Toast.makeText(GameMain.this, "恭喜,成功获取道具!", Toast.LENGTH_LONG).show();
				}else{
					payResultCall(actionCode,false,"pay fail");
					Toast.makeText(GameMain.this, "支付失败!", Toast.LENGTH_LONG).show();
				}
			}
		});
		System.out.println(">>>>>>>>>>>data:"+actionCode);
	}
	public void callPayTest(final int actionCode){
		System.out.println(">>>>>>>>>>>data:"+actionCode);
		// An unmatched code leaves msg unchanged, so the dialog shows the previous message, or the
		// raw format string if none was built yet.
		switch (actionCode) {
		case 100:
			msg = String.format(MSG_FORMAT, (3), "生命值上限加3");
			break;
		case 101:
			msg = String.format(MSG_FORMAT, (2), "补满生命值");
			break;
		case 102:
			msg = String.format(MSG_FORMAT, (2), "购买5步");
			break;
		case 103:
			msg = String.format(MSG_FORMAT, (2), "购买10秒");
			break;
		case 104:
			msg =String.format(MSG_FORMAT, (30), "无限复活道具");
			break;
		case 105:
			msg =String.format(MSG_FORMAT, (3), "跳过该关卡");
			break;
		case 106:
			msg =String.format(MSG_FORMAT, (3), "5魔法道具");
			break;
		default:
			break;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(GameMain.this).setMessage(msg).setTitle("提示"+actionCode)
				.setNegativeButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No payment takes place: "confirm" reports success and "cancel" reports
						// failure straight to the native side.
						payResultCall(actionCode,true,"pay success");
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						payResultCall(actionCode,false,"pay fail");
					}
				}).create().show();
			}
		});
	}
	/**
	 * msg is not passed on; only the action and flag, as 1 or 0, reach native code.
	 */
	public static void payResultCall(int action ,boolean flag ,String msg){
		callCJson(action, flag?1:0);
	}
	public float getScoreRate(){
		// Falls back to 1.1 when the remote "target_rate" value is missing or not a number.
		String configParams = MobclickAgent.getConfigParams(this, "target_rate");
		float rt = 1.1f;
		try{
			rt = Float.valueOf(configParams);
		}catch(Exception e){}
		return rt;
	}
	@SuppressLint("NewApi")
	private void addBanner(){
		float scale = Configure.getSwidth(this)/Configure.getSheight(this);
		// The banner is added only on narrow screens: 720x1280 gives 0.5625 and gets one, while a
		// 0.75 screen gets none.
		if(scale <=0.7f){
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
			params2.bottomMargin = 0;
			params2.gravity = Gravity.CENTER|Gravity.BOTTOM;
			MyLinearLayout ad  = new MyLinearLayout(this);
			// setAlpha is called only from API 13 on; an unparsable "b_alpha" value gives 0.88.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2){
			String fx = MobclickAgent.getConfigParams(this, "b_alpha");
			try{
				float f = Float.parseFloat(fx);
				ad.setAlpha(f);
			}catch(Exception e){
				ad.setAlpha(0.88f);
			}
			}
				// 50 density-independent pixels, for example 100 px at density 2.
				params2.height = (int)(Configure.getSdensity(this)*50);
			addContentView(ad, params2);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		callActState(STATE_RESUME);
		MySDK.getSDK().onResume(this,true);
	}
	@Override
	protected void onPause() {
		super.onPause();
		callActState(STATE_PAUSE);
		MySDK.getSDK().onPause(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		MySDK.getSDK().onStart(this);
		mHelper.onStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		MySDK.getSDK().onStop(this);
		mHelper.onStop();
	}
	final int STATE_PAUSE=10;final int STATE_RESUME=20;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rt = true;
		// Back shows the exit ad and returns false; every other key goes to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MySDK.getSDK().exitAd(this,true);
			rt = false;
		}else{
			rt =super.onKeyDown(keyCode, event);
		}
		return rt;
	}
	@Override
	public void onBackPressed() {
		MySDK.getSDK().onBackPressed(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MySDK.getSDK().destory(this);
	}
	@Override
	public void finish() {
		super.finish();
		// After finishing, the whole process is ended, native engine included, not just the
		// activity.
		Cocos2dxHelper.terminateProcess();
	}
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Asks for 5-6-5 RGB, no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	public static native void callActState(int acton);
	public  static native void callCJson(int action ,int flag);
	public static Object rtnActivity(){
		MyLog.d("Cocos2dJNI", "----------rtnActivity");
		return cc;
	}
	
	/**
	 * Copies the asset share.jpg to path only when no file exists there yet; an IOException is
	 * printed and both streams are closed either way.
	 */
	private void check(String path){
		File file = new File(path);
		if(!file.exists()){
			InputStream in = null;FileOutputStream fos=null;
			try {
				in = getAssets().open("share.jpg");
				fos = new FileOutputStream(file);
				// The buffer is sized from available(), so at most that many bytes are copied.
				byte[] bt = new byte[in.available()];
				// fill the buffer with the asset's bytes before writing it out
				int off = 0, n;
				while(off < bt.length && (n = in.read(bt, off, bt.length - off)) > 0){
					off += n;
				}
				fos.write(bt, 0, off);fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				IOUtils.closeQuietly(in);
				IOUtils.closeQuietly(fos);
			}
		}
	}
	public void jniCallRank(int easy,int normal,int head){
		// Easy is always submitted first; when not signed in, that call itself starts sign-in
		// through toRank.
		submitScore(0, easy);
		
		if(share.getBoolean("existsSign", false)){
			submitScore(1, normal);
			submitScore(2, head);
			toRank();
		}
	}
	/**
	 * Runs each action on the UI thread; the share-success and ranks codes do nothing, and unknown
	 * codes are ignored.
	 */
	public void jniCall(final int action){
		MyLog.d("Cocos2dJNI", ">>>>>jniCall action:"+action);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(ACTION_SHARE == action){
					MySDK.getSDK().toShare(GameMain.cc);
				}else if(ACTION_SHARE_SUCCESS==action){
					
				}else if(ACTION_MORE == action){
					MySDK.getSDK().toMore(GameMain.cc);
				}else if(ACTION_RATE == action){
					MySDK.getSDK().toRate(GameMain.cc, false);
				}else if(ACTION_RATE_SYS == action){
					MySDK.getSDK().showRate(GameMain.cc);
				}else if(ACTION_EXIT == action){
					MySDK.getSDK().exitAd(GameMain.cc,false);
				}else if(ACTION_EXIT_BACK == action){
					MySDK.getSDK().exitAd(GameMain.cc,true);
				}else if(ACTION_AD_PAUSE == action){
					MySDK.getSDK().showPopGamePause(GameMain.cc);
				}else if(ACTION_RANKS_LOGIN == action){
					// Starts the leaderboard and sign-in flow only when the Play Store package is
					// installed and no saved sign-in is recorded.
					if(Utils.isInstalled(GameMain.this, "com.android.vending") && !share.getBoolean("existsSign", false)){
						toRank();
					}
				}else if(ACTION_RANKS == action){
					
				}else if(ACTION_AD_RESULT == action){
					MySDK.getSDK().showPopGameResult(GameMain.cc);
				}
			}
		});
	}
}
