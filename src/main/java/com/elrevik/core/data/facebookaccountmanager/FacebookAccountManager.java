/*
 * Wraps a Facebook SDK session for one activity: it logs in with read permissions, logs out, posts
 * feed entries and photos, sends app invites, and fetches the user's profile and friend list. The
 * manager holds one Session, taken from the SDK's active session at construction or created by
 * login, and every Graph request uses that session, so login must complete first. Login only
 * completes if the host activity forwards its onActivityResult here. Each Graph request runs
 * asynchronously and reports through FacebookRequestListener, whose onError takes either a
 * FacebookRequestError from a response or an exception from the dialog or file handling.
 */
package com.elrevik.core.data.facebookaccountmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.elrevik.utils.R;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Request.GraphUserListCallback;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

public class FacebookAccountManager {

	public static final int FACEBOOK_REQUEST_CODE = 64206;

	/**
	 * Context for new sessions, open requests, publish-permission requests and the invite dialog;
	 * setActivity swaps it without touching the session.
	 */
	private Activity activity;

	private Session session;

	/**
	 * Adopts whatever session the SDK already has active, which may be null, so isFacebookLoggedIn
	 * reflects an earlier login.
	 */
	public FacebookAccountManager(Activity activity) {
		this.activity = activity;

		session = Session.getActiveSession();
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns false when no session is held, for example after logout or when none was active at
	 * construction.
	 */
	public boolean isFacebookLoggedIn() {
		if (session == null) {
			return false;
		}
		return session.isOpened();
	}

	public Session getSession() {
		return session;
	}
	
	/**
	 * Reads the token from the session currently held, which is null after logout or when none was
	 * active at construction.
	 */
	public String getAccessToken(){		
		return session.getAccessToken();		
	}
	
	private StatusCallback readPermissionCallback(final StatusCallback callback){
		
		StatusCallback cb = new StatusCallback() {
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
			}
		};
		
		
		// Asks for the publish permission once after the session opens, then forwards to the given callback
		StatusCallback myCallback = new StatusCallback() {
			// Per-callback flag, so the permission prompt is shown at most once; the next
			// opened-state call then forwards even if the user declined.
			Boolean isAskedPublishPermission = false;
			
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				
				// Errors are forwarded at once, and the wrapped callback is detached from the
				// session so it does not fire again.
				if(exception != null){
					if(callback != null){
						callback.call(session, state, exception);
						session.removeCallback(callback);
					}
					return;
				}
				
				if(session.isOpened() == true){
					Log.i(getClass().getName(), "fb permissison:" + session.getPermissions().toString());
					
					// Example: permissions [public_profile, email] on the first opened call
					// trigger the publish request; the state change that follows forwards to the
					// caller.
					if(session.getPermissions().contains("publish_actions") == false && isAskedPublishPermission  == false){
						session.requestNewPublishPermissions(new Session.NewPermissionsRequest((Activity) activity, "publish_actions"));
						isAskedPublishPermission = true;
					}
					else{
						if(callback != null){
							callback.call(session, state, exception);
							session.removeCallback(callback);
						}
					}
					
				}
			}
		};
		
		return myCallback;
	}

	/**
	 * Does nothing when a session is already open; otherwise builds a fresh session, attaches the
	 * caller's callback to it and starts a read-permission login with single sign-on falling back
	 * to the web dialog.
	 */
	public void login(StatusCallback callback) {

		if (!isFacebookLoggedIn()) {
			
			session = new Session(activity);
			
			session.addCallback(callback);
			OpenRequest openRequest = new OpenRequest (activity);
			if(openRequest != null){
				openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
				// The caller's callback is registered on the session itself, so the open request
				// carries none and it is not called twice.
				openRequest.setCallback(null);
				openRequest.setPermissions(Arrays.asList("public_profile", "email", "user_friends"));
				
				openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				
				
				session.openForRead(openRequest);
			}
			
			// Making this session active lets onActivityResult reach it and lets the profile and
			// friend callbacks accept its responses.
			Session.setActiveSession(session);
		}

	}

	/**
	 * With no session, a temporary one is built only to clear cached token information; an open
	 * session is closed, cleared and dropped, while an already closed one is kept.
	 */
	public void logout() {
		if(session == null){
			session = new Session(activity);
			session.closeAndClearTokenInformation();
		}
		else{
		if(session.isClosed() == false){
			session.closeAndClearTokenInformation();
			session = null;
		}
		}

	}

	/**
	 * Posts to me/feed; the message is always sent, and each optional field only when non-null and
	 * non-empty, so a name of "" is omitted.
	 */
	public void postImage(String message, String name, String caption,
			String description, String link, String pictureUrl,
			final FacebookRequestListener requestListener) {
		Bundle postParams = new Bundle();
		postParams.putString("message", message);
		if (name != null && !name.equalsIgnoreCase("")) {
			postParams.putString("name", name);
		}
		if (caption != null && !caption.equalsIgnoreCase("")) {
			postParams.putString("caption", caption);
		}
		if (description != null && !description.equalsIgnoreCase("")) {
			postParams.putString("description", description);
		}
		if (link != null && !link.equalsIgnoreCase("")) {
			postParams.putString("link", link);
		}
		if (pictureUrl != null && !pictureUrl.equalsIgnoreCase("")) {
			postParams.putString("picture", pictureUrl);
		}
		Request request = new Request(session, "me/feed",postParams, HttpMethod.POST, new Callback() {
		           
		            @Override
		            public void onCompleted(Response response) {
		                if (response.getError() != null) {
		                	if(requestListener != null){
								requestListener.onError(response.getError());
							}
		                } else {
		                	if(requestListener != null){		                		
								// The listener receives the response's graph object together with
								// its runtime class.
								requestListener.onComplete(response.getGraphObject(), response.getGraphObject().getClass());
							}
		                }
		            }
		        });
		
		    RequestAsyncTask task = new RequestAsyncTask(request);
		    task.execute();
	}
	
	
	/**
	 * Uploads the bitmap through the SDK photo-upload request; the message is added to its
	 * parameters before the task starts, which is required for it to be sent.
	 */
	public void postImage(Bitmap bitmap, String message, final FacebookRequestListener requestListener) {
		Request request = Request.newUploadPhotoRequest(session, bitmap, new Callback() {
             
            @Override
            public void onCompleted(Response response) {
            	if (response.getError() != null) {
                	if(requestListener != null){
						requestListener.onError(response.getError());
					}
                } else {
                	if(requestListener != null){		                		
						requestListener.onComplete(response.getGraphObject(), response.getGraphObject().getClass());
					}
                }
            }
        });
		request.getParameters().putString("message", message);  

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
	/**
	 * Same as the bitmap variant but reads a file; if the file cannot be opened, no request is
	 * sent and onError(Exception) is called synchronously.
	 */
	public void PostImage(File file, String message, final FacebookRequestListener requestListener){
		try {
			Request request = Request.newUploadPhotoRequest(session, file, new Callback() {
			     
			    @Override
			    public void onCompleted(Response response) {
			    	if (response.getError() != null) {
	                	if(requestListener != null){
							requestListener.onError(response.getError());
						}
	                } else {
	                	if(requestListener != null){		                		
							requestListener.onComplete(response.getGraphObject(), response.getGraphObject().getClass());
						}
	                }
			    }
			});
			request.getParameters().putString("message", message);  

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(requestListener != null){
				requestListener.onError(e);
			}
		}
	}
	
	/**
	 * Shows the SDK requests dialog with the given message. A "request" id in the result means the
	 * invite was sent, and its absence means the user closed the dialog; both cases arrive at
	 * onComplete as a String.
	 */
	public void inviteFriend(String message, final FacebookRequestListener requestListener){
		Bundle params = new Bundle();
	    params.putString("message", message);

	    WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity,session, params))
	        .setOnCompleteListener(new OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					if(error != null){
						if(requestListener != null){
							requestListener.onError(error);
						}
					}
					else{
						 final String requestId = values.getString("request");
					        if (requestId != null) {
					        	if(requestListener != null){
									requestListener.onComplete(new String("Request sent"), String.class);
								}
					        	
					        } else {
					        	if(requestListener != null){
									requestListener.onComplete(new String("Request cancelled"), String.class);
								}
					        	
					        }
					}

					
					
					
				}})
	        .build();
	    
	    requestsDialog.show();
	}
	
	/**
	 * Users are delivered only if this manager's session is still the active one when the response
	 * arrives, and the error check runs separately, so a response can yield onComplete, onError,
	 * both or neither.
	 */
	public void requestFriendList(final FacebookRequestListener requestListener){
		 Request.newMyFriendsRequest(session, new GraphUserListCallback() {
	         @Override
	         public void onCompleted(List<GraphUser> users, Response response) {
	             
	        	 if (session == Session.getActiveSession()) {
		                if (users != null) {
		                	if(requestListener != null){
								requestListener.onComplete(users, users.getClass());
							}
		                }
	         	}
	        	 if (response.getError() != null) {
	        		 if(requestListener != null){
							requestListener.onError(response.getError());
					}
	        	 }
	         }
	       }).executeAsync(); 
	}
	
	/**
	 * Same delivery rule as the friend list: the user is passed on only while this session is
	 * active, and errors are reported independently.
	 */
	public void requestUserProfile(final FacebookRequestListener requestListener){
		
		Request.newMeRequest(session,new GraphUserCallback() {
			 @Override
			 public void onCompleted(GraphUser user, Response response) {
			     
				 if (session == Session.getActiveSession()) {
				        if (user != null) {
				        	if(requestListener != null){
				        		requestListener.onComplete(user, user.getClass());
				        	}
				        }
				}
				
	        	 if (response.getError() != null) {
	        		 if(requestListener != null){
							requestListener.onError(response.getError());
					}
	        	 }
			 }
			}).executeAsync();  
	}

	/**
	 * Must be called from the host activity's onActivityResult, so the active session can finish
	 * login or permission requests and fire its callbacks.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * Shows a dialog where the user types the post message; Send posts it with the given name,
	 * caption, description, link and picture, and Cancel closes it without posting.
	 */
	public void postWithDialog(final Context context,String title ,final String name,final String caption,final String description,final String link,final String pictureUrl,final FacebookRequestListener requestListener){
		final Dialog customDialog = new Dialog(context);
		// The layout must provide etContent, btnSend and btnCancel, because they are looked up by
		// id below.
		customDialog.setContentView(R.layout.facebook_dailog);  
		customDialog.setTitle(title);
        
        final EditText etContent = (EditText)customDialog.findViewById(R.id.etContent);

        Button btnSend = (Button)customDialog.findViewById(R.id.btnSend);
        Button btnCancel=(Button)customDialog.findViewById(R.id.btnCancel);

        btnSend.setOnClickListener(new OnClickListener() {
              public void onClick(View v) {
            	 
            	  postImage(etContent.getText().toString(), name, caption,
            	  			description, link, pictureUrl,new  FacebookRequestListener() {
							
							@Override
							public void onError(FacebookRequestError error) {
								if(requestListener != null){
									requestListener.onError(error);
								}
								
								
							}
							
							@Override
							public void onComplete(Object obj, Class<?> c) {
								// The dialog closes only on success, so after an error it stays
								// open with the typed text for another attempt.
								customDialog.dismiss();
								if(requestListener != null){
									requestListener.onComplete(obj, c);
								}
								
								
							}

							@Override
							public void onError(Exception error) {
								if(requestListener != null){
									requestListener.onError(error);
								}								
							}
						});
              }         
            
         });       
        
        btnCancel.setOnClickListener(new OnClickListener() {        
               public void onClick(View v) {    
                    
                     customDialog.dismiss();    
               }       
         });  
        
        customDialog.show();
	}
}
