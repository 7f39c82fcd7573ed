package com.elrevik.core.data.weiboaccountmanager;

/**
 * Application constant values
 */
public interface Constants {

    //KEYs for Authorization and Authentication
	
	/** 应用的 APP_KEY */
	public static final String APP_KEY 	 		  		= "YOUR_WEIBO_APP_KEY";
	
	/** 
	 * 应用的回调页。
	 * <p>
	 * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
	 * 但是没有定义将无法使用 SDK 认证登录。
	 * </p>
	 * */
	public static final String REDIRECT_URL		  		= "http://www.sina.com";
	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。通过 Scope，平台将开放更多的微博
	 * 核心功能给开发者，同时也加强用户隐私保护，提升了用户体验，用户在新 OAuth2.0 授权页中有权利
	 * 选择赋予应用的功能。
	 * 
	 * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,"
			+ "invitation_write";
	
    /** OAuth2 的access_token接口 */
    public static final String OAUTH2_ACCESS_TOKEN_URL  = "https://open.weibo.cn/oauth2/access_token";
    /** 用户接口URL */
    public static final String USER_PROFILE_URL			= "https://api.weibo.com/2/account/profile/basic.json";
    /** 获取用户关注列表URL */
    public static final String FRIENDSHIP_FRIENDS_URL   = "https://api.weibo.com/2/friendships/friends.json";
    
	/** 表示登录成功消息*/
	public final static int MSG_LOGIN_SUCCESS = 1;
	
	/** 表示登录失败消息*/
	public final static int MSG_LOGIN_FAILED = 2;

}
