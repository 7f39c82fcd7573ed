/*
 * Wraps the Weibo SDK for one activity. The constructor loads any saved access token and builds
 * the AuthInfo from the given key, redirect URL and Constants.SCOPE. login runs SSO authorization
 * only when no valid session exists, then stores and persists the new token. The host activity
 * must pass its onActivityResult through so the SsoHandler created by login receives the result.
 * The posting, friend-list and profile calls each build an SDK API object from the current
 * context, app key and token, turn the response text into a JSONObject or User objects, and hand
 * them to a WeiboRequestListener along with their class. logout revokes the session and drops the
 * token.
 */
package com.elrevik.core.data.weiboaccountmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**Weibo SDK: the manager for weibo duplicate code
 * 
 *
 */
public class WeiboAccountManager {
	
	private Activity context;

	private String appKey;

	private String appSecret;

	private String redirectUrl;
	
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken accessToken;

    /**
     * Public, and replaced on each login attempt; it is null until the first one.
     */
    public SsoHandler mSsoHandler;
    
    /** 授权信息：APPKEY,REDIRECT_URL,SCOPE */
    private AuthInfo authInfo;
    
 	/**
 	 * Forwards the activity result to the SSO handler of the latest login; before any login the
 	 * handler is null and the result is ignored.
 	 */
 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

 	
	/**
	 * @param context
	 * @param appKey
	 * @param appSecret
	 * @param redirectUrl
	 */
	public WeiboAccountManager(Activity context, String appKey, String appSecret, String redirectUrl) {
		// The activity is kept for later SDK calls and for reading and writing the saved token;
		// setActivity can replace it.
		this.context = context;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.redirectUrl = redirectUrl;
		
		// 获取本地已保存的Access Token
		accessToken = AccessTokenKeeper.readAccessToken(context);
		
		// 当前应用的APPKEY,REDIRECT_URL,SCOPE
		authInfo = new AuthInfo(context, this.appKey, this.redirectUrl, Constants.SCOPE);

	}
	
	/**WeiboSDK */
	public Boolean isWeiboLoggedIn() {
		Boolean result = false;

		// True only when a token exists and the SDK reports it unexpired; a token loaded at
		// construction also counts, so a persisted session skips login.
		if (accessToken != null && accessToken.isSessionValid()) {// 判断该token是否过期
			result = true;
			Log.d("TAG", "Weibo logged in session valid");
		} else {
			result = false;
			Log.d("TAG", "Weibo logged in session invalid");
		}

		return result;
	}
	
	public Oauth2AccessToken getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Later SSO handlers, API objects and token storage use the new activity, but the AuthInfo
	 * built in the constructor keeps the original one.
	 */
	public void setActivity(Activity _context) {
		context = _context;
	}
	
	public void login(final WeiboAuthListener _listener) {
		// When a valid session already exists, only a log line is written and _listener is never
		// called, so callers waiting on it should check isWeiboLoggedIn first.
		if (!isWeiboLoggedIn()) {

			Log.i("Weibo", "try to login");
			// A fresh handler per attempt binds it to the current activity and AuthInfo, and
			// onActivityResult routes to this one.
			mSsoHandler = null;
			mSsoHandler = new SsoHandler(context, authInfo);
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException exception) {
					// SDK errors are printed and then forwarded; the token held before the attempt
					// is left as it was.
					exception.printStackTrace();
					if(_listener!= null) {
						_listener.onWeiboException(exception);
					}
				}

				@Override
				public void onComplete(Bundle values) {
					Log.d(this.getClass().getName(), "Weibo onComplete");
					// The token is replaced and persisted even when it is invalid, so
					// isWeiboLoggedIn afterwards reflects this result; the raw bundle is then
					// forwarded unchanged.
					accessToken = Oauth2AccessToken.parseAccessToken(values);
					if (accessToken.isSessionValid()) {
						Log.d("TAG", "Weibo session valid");
					} else {
						Log.d("TAG", "Weibo session invalid");

					}
					// 保存Access Token
					AccessTokenKeeper.writeAccessToken(context, accessToken);

					if (_listener != null) {
						_listener.onComplete(values);
					}
				}

				@Override
				public void onCancel() {
					if (_listener != null) {
						_listener.onCancel();
					}
				}
			});
		} else {
			Log.d("D", "Logged");
		}
	}
	
	public void logout(final WeiboRequestListener _listener) {
		// The revoke request is sent only for a valid token; otherwise the method just falls
		// through to clearing the in-memory token.
		if (accessToken != null && accessToken.isSessionValid()) {
			new LogoutAPI(context, appKey, accessToken).logout(
					new RequestListener() {

						@Override
						public void onWeiboException(WeiboException exception) {
							 if (_listener != null) {
		                            _listener.onError(exception);
		                        }
						}

						@Override
						public void onComplete(String responseInfo) {
							// An empty response reaches neither listener callback.
							if (!TextUtils.isEmpty(responseInfo)) {
								try {
									JSONObject result = new JSONObject(
											responseInfo);
									// A missing result key throws JSONException, which is reported
									// through onError. Only a value of true, in any letter case,
									// clears the stored token; the listener gets the raw string
									// either way, with String.class.
									String reslut = result.getString("result");
									if ("true".equalsIgnoreCase(reslut)) {
										AccessTokenKeeper.clear(context);
										accessToken = null;// 赋值，不可丢失此步
									}
									
									if (_listener != null) {
                                        _listener.onComplete(reslut, reslut.getClass());
                                    }
								} catch (JSONException e) {
									if (_listener != null) {
										_listener.onError(e);
									}
								}
							}
						}
					});
		}
		// Runs right after the request is issued, before any response, and also when no request
		// was sent. So isWeiboLoggedIn turns false at once, while the saved token stays until the
		// server answers true.
		accessToken = null; // Reset the access token
	}
	
	/**
	 * Same as the five-argument postImage with no latitude or longitude.
	 */
	public void postImage(String message, Bitmap bmImage, final WeiboRequestListener _listener)
    {
        postImage(message, bmImage, null, null, _listener);
    }

    public void postUrlImage(String message, String imageURL, final WeiboRequestListener _listener)
    {
    	// Sends the message with an image URL, passing the three nulls through unchanged. A JSON
    	// object body reaches the listener as a JSONObject with JSONObject.class; any other body
    	// goes to onError.
    	new StatusesAPI(context, appKey, accessToken).uploadUrlText(message, imageURL, null, null,
                null, new RequestListener() {

                    public void onWeiboException(WeiboException arg0)
                    {
                        if (_listener != null) {
                            _listener.onError(arg0);
                        }
                    }

                    @Override
                    public void onComplete(String response)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            if (_listener != null) {
                                _listener.onComplete(jsonObj, jsonObj.getClass());
                            }
                        } catch (JSONException e) {
                            if (_listener != null) {
                                _listener.onError(e);
                            }
                        }
                    }

                });
    }

    public void postImage(String message, Bitmap fileBitmap, String lat, String lon, final WeiboRequestListener _listener)
    {
    	// Uploads the bitmap with the message and optional coordinates using the current token;
    	// the response is handled like postUrlImage's.
    	new StatusesAPI(context, appKey, accessToken).upload(message, fileBitmap, lat, lon,
                new RequestListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0)
                    {
                    	arg0.printStackTrace();
                        if (_listener != null) {
                            _listener.onError(arg0);
                        }
                    }

                    @Override
                    public void onComplete(String response)
                    {
                    	
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            if (_listener != null) {
                                _listener.onComplete(jsonObj, jsonObj.getClass());
                            }
                        } catch (JSONException e) {
                            if (_listener != null) {
                                _listener.onError(e);
                            }
                        }
                    }

                });
    }

    public void postFeed(String message, final WeiboRequestListener _listener)
    {
        // Text-only post with no coordinates.
        postFeed(message, null, null, _listener);
    }
    
    public void postFeed(String message, String lat, String lon, final WeiboRequestListener _listener)
    {
        // Same response handling as the image posts: a JSONObject on success, and parse failures
        // and SDK errors go to onError.
        new StatusesAPI(context, appKey, accessToken).update(message, lat, lon,
                new RequestListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0)
                    {
                        if (_listener != null) {
                            _listener.onError(arg0);
                        }
                    }

                    @Override
                    public void onComplete(String response)
                    {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            if (_listener != null) {
                                _listener.onComplete(jsonObj, jsonObj.getClass());
                            }
                        } catch (JSONException e) {
                            if (_listener != null) {
                                _listener.onError(e);
                            }
                        }
                    }

                });
    }
    
    public void requestFriendList(final WeiboRequestListener _listener, int count, int cursor) {
    	// The uid comes from the current token and is parsed as a long, so a token with a numeric
    	// uid must be present. count and cursor are passed straight to the friends call for
    	// paging.
    	new FriendshipsAPI(context, appKey, accessToken).friends(Long.parseLong(accessToken.getUid()), count, cursor, false,
    			new RequestListener() {
    				@Override
    				public void onWeiboException(WeiboException arg0) {
    					if (_listener != null) {
    						_listener.onError(arg0);
    					}
    				}

    				@Override
    				public void onComplete(String response) {
    					// An empty response yields an empty list, sent through onComplete with
    					// ArrayList.class.
    					ArrayList<User> friends = new ArrayList<User>();
    					if (!TextUtils.isEmpty(response)) {
    						try {
    							JSONObject responseJsonObj = new JSONObject(
    									response);
    							String usersJson = responseJsonObj
    									.getString("users");
    							Gson gson = new Gson();
    							friends = new ArrayList<User>();
    							// Each element of the users array is converted to User on its own;
    							// for example, a users array of three objects gives a three-item
    							// list in the same order.
    							JSONArray mArr = new JSONArray(usersJson);
    							int mArrSize = mArr.length();


    							for (int i = 0; i < mArrSize; i++) {
    								User user = gson.fromJson(mArr.getJSONObject(i).toString(), User.class);
    	    						friends.add(user);
    	    					}
    						} catch (JSONException e) {
    							if (_listener != null) {
    								_listener.onError(e);
    							}
    							// Returning here keeps onComplete from also firing after a parse
    							// error.
    							return;
    						}
    					}

    					 if (_listener != null) {
    						 _listener.onComplete(friends, ArrayList.class);
                         }
    				}

    			});
    }
    
    public void requestUserProfile(final WeiboRequestListener _listener) {
    	UsersAPI usersAPI = new UsersAPI(context, appKey, accessToken);
    	// Uses the same uid lookup from the token as requestFriendList.
    	usersAPI.show(Long.parseLong(accessToken.getUid()), new RequestListener() {
					@Override
					public void onWeiboException(WeiboException arg0) {
						if (_listener != null) {
							_listener.onError(arg0);
						}
					}

					@Override
					public void onComplete(String response) {
						User user = null;

						// An empty response gives onComplete(null, User.class), so the listener
						// must handle a null user.
						if (!TextUtils.isEmpty(response)) {
							Gson gson = new Gson();
							user = gson.fromJson(response, User.class);
						}

						 if (_listener != null) {
							 _listener.onComplete(user, User.class);
                         }
					}
    	});
    }
    
}
