/*
 * Hosts a Cocos2d-x game in an Android activity and exposes static methods that connect its Lua
 * scripts to the GalvolinPlatform SDK (login, payment, game-user binding, exit) and to TalkingData
 * analytics. Every static entry point reaches the activity through s_instance, which is set in
 * onCreate, so onCreate must run before any of them. SDK results that must reach Lua are moved
 * onto the GL thread before Cocos2dxLuaJavaBridge is called. The lifecycle overrides tell the
 * platform about each activity transition, then call the superclass.
 */
package com.galvolin.game.hunter2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.galvolin.engine.GalvolinPlatform;
import com.galvolin.entity.User;
import com.galvolin.event.PaymentEvent;
import com.galvolin.event.handler.AccountEventHandler;
import com.galvolin.event.handler.ExitHandler;
import com.galvolin.event.handler.PaymentHandler;
import com.galvolin.event.handler.UserLoginHandler;
import com.galvolin.event.handler.UserLogoutHandler;
import com.galvolin.manager.PaymentManager;
import com.galvolin.manager.UserManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Hunter2 extends Cocos2dxActivity{
	/**
	 * Set in onCreate and used by the static methods as the context for SDK calls, thread hops and
	 * startActivity.
	 */
	public static Hunter2 s_instance;

    /**
     * Stays null until platform init reports status 0, and is then bound to the main looper, so
     * QuickAccountOk needs a successful init first.
     */
    static Handler handler;

	static { 
        // Loads the native game library when the class is first used, before onCreate runs, so the
        // Cocos2d-x engine can find its native code.
        System.loadLibrary("game");   
    } 
	
	/**
	 * Starts the SDK login flow and reports success to Lua through the given function handle.
	 * Failure and cancel are only logged, and in those cases the Lua function is neither called
	 * nor released.
	 */
	public static void GameLogin(final String userId ,final String token ,final int luaCallbackFunction){
		
		System.out.println("-------GameLogin----task");
		GalvolinPlatform.getInstance().getUserManager().requestLogin(s_instance,new UserLoginHandler(){
            @Override
            protected void onLoginSuccess(final User user) {
                System.out.println("-------onLoginSuccess----22");
                // The success callback goes first onto the UI thread and then onto the GL thread,
                // because the Lua bridge must be called on the GL thread.
                s_instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("-----UiThread--run----33");
                        s_instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("-----GLThread--run----44");
                                String t_userId = user.getUserId();
                                String t_token = user.getToken();
                                // The values are joined into the JSON text as they are, with no
                                // escaping. For example, userId 42 and token abc give
                                // {"userId":"42","token":"abc"}.
                                String jsonString = "{\"userId\":\"" + t_userId
                                        + "\",\"token\":\"" + t_token + "\"}";
                                System.out.println("-----userId----");
                                System.out.println(t_userId);
                                System.out.println("-----token----");
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonString);
                                // Releasing after the call makes the handle single-use, so each
                                // login needs a new Lua function.
                                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
                                System.out.println("-----Cocos2dxLuaJavaBridge----55");
                            }
                        });
                    }
                });
            }

            @Override
            protected void onLoginFailed() {
                System.out.println("----------------onLoginFailed");
            }

            @Override
            protected void onUserCancel() {
                System.out.println("----------------onUserCancel");
            }

        });
	}

    /**
     * Copies the arguments into a PaymentRequest, with money as the amount, and starts the SDK
     * payment. No outcome is passed back to Lua, and each callback only logs.
     */
    public static void GamePay(String productId , String productName ,String currency ,String gameuserid ,String serverId, String gameExtra ,float money) {
        System.out.println("agr---------on----onPayment");
		PaymentManager.PaymentRequest paymentRequest = new PaymentManager.PaymentRequest();
        System.out.println("agr---------on----onPaymentrequestPay");
		paymentRequest.setProductId(productId);
		paymentRequest.setProductName(productName);
		paymentRequest.setAmount(money);
		paymentRequest.setCurrency(currency);
		paymentRequest.setGameUserId(gameuserid);
		paymentRequest.setGameExtra(gameExtra);
		paymentRequest.setServerId(serverId);
        System.out.println(productId);
        System.out.println(productName);
        System.out.println(money);
        System.out.println(currency);
        System.out.println(gameuserid);
        System.out.println(serverId);
        GalvolinPlatform.getInstance().getPaymentManager().requestPay(s_instance, paymentRequest, new PaymentHandler() {
			@Override
			protected void onPaymentSuccess(PaymentEvent paymentEvent) {
				System.out.println("----------------onPaymentSuccess");
			}

			@Override
			protected void onPaymentFailed() {
				System.out.println("----------------onPaymentFailed");
			}

			@Override
			protected void onPaymentProcessing() {
			}

			@Override
			protected void onUserCancel() {
				System.out.println("----------------onUserCancel");

			}

			@Override
			protected void onUserTokenUnavailable() {
				System.out.println("----------------onUserTokenUnavailable");
			}

			@Override
			protected void onServerError() {
				System.out.println("----------------onServerError");
			}
		});
	}

    /**
     * Asks the SDK to log out. On success it posts to the main-thread handler, so it depends on
     * handler having been created during init.
     */
    public static void QuickAccountOk(final String userId ,final String token,final int luaCallbackFunction) {
        System.out.println("----------------QuickAccountOk");
        GalvolinPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
                                                                           @Override
                                                                           protected void onLogoutSuccess(final User user) {
                                                                               handler.post(new Runnable() {
                                                                                   @Override
                                                                                   public void run() {

                                                                                   }
                                                                               });
                                                                           }
                                                                           @Override
                                                                           protected void onUserNotLogin() {
                                                                           }
                                                                       }
        );
    }
    /**
     * Finishing the activity leads to onDestroy, which also ends the process.
     */
    public static void SysExit() {

        System.out.println("------System------exit");
        s_instance.finish();
    }



	
	/**
	 * Returns the channel string the platform reports, with no caching here.
	 */
	public static String getChannelID() {
	      return GalvolinPlatform.getInstance().getChannel();
	}
	

	
    /**
     * Binds a game user to the platform account with id, name, server id and server name, but no
     * level. Compare getucsid, which sends a level too.
     */
    public static void getsid(String userId,String username,String serverid,final String serverName) {
        System.out.println("-------getsid--------UserId");
        System.out.println(userId);
        System.out.println("-------Username--------Username");
        System.out.println(username);
        System.out.println("-------ServerId--------ServerId");
        System.out.println(serverid);
    	
    	UserManager.GameUserInfo gameUserInfo = new UserManager.GameUserInfo();
    	gameUserInfo.setUserId(userId);
    	gameUserInfo.setUsername(username);
    	gameUserInfo.setServerId(serverid);
        gameUserInfo.setServerName(serverName);
		GalvolinPlatform.getInstance().getUserManager().bindGameUserInfo(gameUserInfo);
    }
    
    /**
     * Sends an update rather than a bind for a game user already bound, and adds the player's
     * level to the same fields getsid uses.
     */
    public static void getucsid(final String userId,final String username,String serverid,final String serverName,int level) {
        System.out.println("-------getucsid--------UserId");
        System.out.println(userId);
        System.out.println("-------getucsid--------Username");
        System.out.println(username);
        System.out.println("-------getucsid--------ServerId");
        System.out.println(serverid);
        System.out.println("-------getucsid--------ServerName");
        System.out.println(serverName);
        System.out.println("-------getucsid--------UserLevel");
        System.out.println(level);

    	UserManager.GameUserInfo gameUserInfo = new UserManager.GameUserInfo();
    	gameUserInfo.setUserId(userId);
    	gameUserInfo.setUsername(username);
    	gameUserInfo.setServerId(serverid);
    	gameUserInfo.setServerName(serverName);
    	gameUserInfo.setUserLevel(level);

    	GalvolinPlatform.getInstance().getUserManager().updateGameUserInfo(gameUserInfo);
    }
    
    /**
     * Sets the analytics account first so the charge request is credited to this role. The
     * currency is fixed as CNY, the virtual currency amount is 0, and the payment type is the
     * literal text "null".
     */
    public static void onChargeRequest(String role_Id,String order_id,String name,String goodid,float money) {
		TDGAAccount.setAccount(role_Id);
        System.out.println("-------onChargeRequest--------role_Id");
        System.out.println(role_Id);
        TDGAVirtualCurrency.onChargeRequest(order_id, name, money,"CNY", 0, "null");
        System.out.println("-------onChargeRequest--------allpre");
        System.out.println(order_id);
        System.out.println(name);
        System.out.println(money);
        System.out.println("-------onChargeRequest--------allover");
    	
    }
    
    /**
     * Completes the charge that was opened with the same order_id in onChargeRequest.
     */
    public static void onChargeSuccess(String role_Id,String order_id) {
		TDGAAccount.setAccount(role_Id);
        System.out.println("-------onChargeSuccess--------role_Id");
        System.out.println(role_Id); 
        TDGAVirtualCurrency.onChargeSuccess(order_id);
        System.out.println("-------onChargeSuccess--------order_id");
        System.out.println(order_id);
    }

    
	@Override
    public void onCreate(Bundle savedInstanceState) {   
        // super runs first so the Cocos2d-x surface exists before the platform init callback or
        // any static method can use s_instance.
        super.onCreate(savedInstanceState);
        s_instance = this;
		//init GalvolinPlatform
        GalvolinPlatform.init(this, new GalvolinPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int status) {
				// Status 0 means the SDK is ready. Any other status closes the activity.
				switch (status) {
				case 0:
					// GalvolinPlatform init success, do self init.
					handler = new Handler(Looper.getMainLooper());
					// selfInit is posted to the main looper, so SDK registration runs on the main
					// thread whichever thread delivered the init callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							selfInit();
						}
					});

					break;
				default:
					// GalvolinPlatform init failed, force exit application.
					finish();
					break;	
				}
			}
		});
		
	Log.e("TDGA","BaseApplication oncreate");
	System.out.println("----TalkingDataGA.init--------start");
	// Runs right away on each create, without waiting for the asynchronous platform init, so
	// analytics starts even if that init later fails.
	TalkingDataGA.init(s_instance, "YOUR_TALKINGDATA_APP_ID", "galvolin");
    System.out.println("----TalkingDataGA.init--------over");
	
	}
	Handler mHandler=new Handler(){
	
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			isExit=false;
		}	
	};
	private static boolean isExit=false;
	/**
	 * Runs only after a successful platform init. It turns on the SDK's exception capture and
	 * listens for account events from the toolbar.
	 */
	public void selfInit() {
		GalvolinPlatform.getInstance().getExceptionManager().enableAutoCatchException();

		GalvolinPlatform.getInstance().getToolbarManager().registerAccountEvent(this, new AccountEventHandler() {

			@Override
			protected void onAccountLogout() {
			}

			@Override
			protected void onAccountLogin() {
			}

			@Override
			protected void onAccountChange() {
				System.out.println("-------onAccountChange----pre0000");
				Log.e("TTTTTTTTTTTTTTTTTTTTTTTTTTTT","onAccountChange");
				// Lua is told on the GL thread by calling its global SDKChangeAccount with an
				// empty string. The log line after this runs at once, possibly before the Lua
				// call.
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("SDKChangeAccount", "");
						System.out.println("-------onAccountChange----middd");
					}
				});
			    System.out.println("-------onAccountChange----over1111");
			}

		});
	}
		
	
    /**
     * Opens url with whatever app handles ACTION_VIEW for the parsed URI.
     */
    public static void openURL(String url ,final String username,final int yearofbirth) {
        System.out.println("------openURL------pre");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        s_instance.startActivity(intent);
        System.out.println("------openURL------over");
    }
    
    /**
     * Records that a role used number units of the item name.
     */
    public static void talkingdaoju(String role_Id,String name,int number) {
        TDGAAccount.setAccount(role_Id);
        System.out.println("-------talkingdaoju--------role_Id");
        System.out.println(role_Id);
        TDGAItem.onUse(name, number);
        System.out.println("-------talkingdaoju--------name");
        System.out.println(name);
        System.out.println("-------talkingdaoju--------number");
        System.out.println(number);
    	
    }
    
    public static void talkingdengji(String role_Id,int level) {
    	// setAccount returns the account object, and the level is then set on that object so it is
    	// stored against this role.
    	TDGAAccount account  = TDGAAccount.setAccount(role_Id);
        System.out.println("-------talkingdengji--------role_Id");
        System.out.println(role_Id);
        account.setLevel(level);
        System.out.println("-------talkingdengji--------level");
        System.out.println(level);
    	
    }
    
    /**
     * Records a purchase of number units of item name at the given unit price.
     */
    public static void talkinggoumai(String role_Id,String name,int number,float price) {
        TDGAAccount.setAccount(role_Id);
        System.out.println("-------talkinggoumai--------role_Id");
        System.out.println(role_Id);
        TDGAItem.onPurchase(name, number, price);
        System.out.println("-------talkinggoumai--------name");
        System.out.println(name);
        System.out.println("-------talkinggoumai--------number");
        System.out.println(number);
        System.out.println("-------talkinggoumai--------price");
        System.out.println(price);
    	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the platform's exit flow. The activity finishes only if the user
		// confirms there, and cancel leaves it running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GalvolinPlatform.getInstance().exit(this, new ExitHandler() {
				@Override
				protected void onExit() {
					Hunter2.this.finish();
				}

				@Override
				protected void onCancel() {
				}
			});
			// super is skipped for the back key, so the default back handling does not start.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// The platform is released before the activity is torn down, and System.exit then ends the
		// whole process, including native engine threads.
		GalvolinPlatform.release();
		super.onDestroy();
		System.out.println("---------------onDestroy");
		System.exit(0);	
	}

	@Override
	protected void onResume() {
		GalvolinPlatform.getInstance().onActivityResume();
		super.onResume();
		// Restarts the paused game loop after the activity resumes.
		super.resumeGame();
		System.out.println("---------------onResume");
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause() {
		GalvolinPlatform.getInstance().onActivityPause();
		super.onPause();
		System.out.println("---------------onPause");
		TalkingDataGA.onPause(this);
	}

	@Override
	protected void onStop() {
		GalvolinPlatform.getInstance().onActivityStop();
		super.onStop();
		System.out.println("---------------onStop");
	}

	@Override
	protected void onStart() {
		GalvolinPlatform.getInstance().onActivityStart();
		super.onStart();
		System.out.println("---------------onStart");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sends results from activities started by the SDK to the platform first, then to the
		// superclass.
		GalvolinPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
	}
}
