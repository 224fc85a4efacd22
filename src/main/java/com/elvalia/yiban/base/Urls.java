/*
 * Holds the server address, the relative endpoint paths the app posts to, and a few helpers that
 * build full file and share URLs. Each path constant is a suffix with no leading slash, meant to
 * be appended to HOST; VolleyUtil builds its request URL as HOST plus the task's url. The
 * constants that already hold an absolute URL (external search and appointment pages, the invite
 * link) end in an open query value, so the caller appends the search text or code directly. The
 * helper methods only concatenate strings. They do not encode their argument, so it must already
 * be safe to put in a query string.
 */
package com.elvalia.yiban.base;

/*
 * 	所有请求
 */
public class Urls {
	public static final String URL = "app-server.example";
	public static final String HOST = "http://app-server.example/frontend/web/";
	//查询条件:http://service.guahao.com/suggestion?q={查询条件}
	public static final String APPOINT_WEIYI_GET="http://service.guahao.com/suggestion?q=";
	//唯医的预约医院
	public static final String APPOINT_WEIYI="http://wy.guahao.com/hospital/";
	//挂百度
	public static final String APPOINT_BAIDU="http://yi.baidu.com/search#/doctor/~listType=hospitalName&key=";
	//邀请注册
	public final static String URL_INVITE = HOST + "invite/share?code=";
	//SD卡下载路径
	public final static String SD_PATH_DOWNLOAD = "/mnt/sdcard/Yiban/download/";

	/**
	 * 登录
	 */
	public final static String LOGIN = "login/login";
	/**
	 * 患者注册
	 */
	public final static String REG = "login/reg";
	/**
	 * 更改密码
	 */
	public final static String NPWD = "login/npwd";
	/**
	 * 获取验证码
	 */
	public final static String CCODE = "login/ccode";
	/**
	 * 验证码验证
	 */
	public final static String GCODE = "login/gcode";
	/**
	 * login登出
	 */
	public final static String LOGOUT = "login/logout";
	/**
	 *第三方登录
	 */
	public final static String U_THIRD_LOGIN = "login/u-third-login";
	/**
	 *获取第三方登录信息
	 */
	public final static String U_LOGIN_AGREE = "login/u-login-agree";
	/**
	 *获取第三方登录信息
	 */
	public final static String D_LOGIN_AGREE = "login/d-login-agree";
	
	/**
	 * Constants without a doc comment follow the same rule: the first segment (users/, doc/,
	 * tools/, files/, login/) picks the server area and the rest names the action.
	 */
	public final static String S_DOC = "users/s-doc";
	/**
	 * 打赏
	 */
	public final static String S_TRANS = "users/s-trans";
	/**
	 * 推荐医生
	 */
	public final static String S_REGISTER = "doc/s-register";
	public final static String S_DOC_INFO = "doc/s-doc-info";
	/**
	 * 获取上传token
	 */
	public final static String GINFO = "users/ginfo";
	/**
	 * 用户上传反馈
	 */
	public final static String S_OPINION = "users/s-opinion";
	/**
	 * 医生是否开通服务
	 */
	public final static String S_ISOPEN = "doc/s-isopen";
	/**
	 * 同行推荐
	 */
	public final static String S_TH = "users/s-th";
	
	public final static String S_M_ATTENTION = "users/s-m-attention";

	/**
	 * 用户退款
	 */
	public final static String S_REFUND = "users/s-refund";
	public final static String G_DOC = "users/g-doc";
	public final static String G_TARNS_LIST = "doc/g-tarns-list";
	/**
	 * Differs from S_M_ATTENTION only in its prefix letter, so mixing the two constants up sends
	 * the request to a different endpoint without any error.
	 */
	public final static String G_M_ATTENTION = "users/g-m-attention";
	/**
	 * 获取医院列表
	 */
	public final static String G_HOSLIST = "tools/g-hoslist";
	/**
	 * 获取科室列表
	 */
	public final static String G_H_CLIST = "tools/g-h-clist";
	/**
	 * 查询医院下是否有客户端注册的医生
	 */
	public final static String G_HOSHASDOC = "users/g-hoshasdoc";
	/**
	 * 获取医院的科室以及注册的医生列表
	 */
	public final static String G_HOSLISTDOC = "users/g-hoslistdoc";
	/**
	 * 医生注册
	 */
	public final static String G_REGISTER = "doc/g-register";
	/**
	 * 医生的注册列表
	 */
	public final static String G_REGLIST = "users/g-reglist";
	/**
	 * 患者的注册列表
	 */
	public final static String G_USERREGLIST = "doc/g-userreglist";
	public final static String G_ALL_DOCLIST = "users/g-all-doclist";
	/**
	 * 消息的数量集合
	 */
	public final static String G_MESINDEX = "users/g-mesindex";
	/**
	 * 根据出诊的唯一code获取
	 */
	public final static String G_DOCREGLIST = "users/g-docreglist";
	/**
	 * 获取医耐的配置信息
	 */
	public final static String G_APPMSG = "users/g-appmsg";
	/**
	 * 根据文章的code获取评价
	 */
	public final static String G_COMMENT = "users/g-comment";
	/**
	 * The same action name appears again under doc/ further down, as G_ZAN_LIST_DOC; the two are
	 * separate endpoints.
	 */
	public final static String G_ZAN_LIST = "users/g-zan-list";
	/**
	 * 获取个人中心的收藏列表
	 */
	public final static String G_COLL_LIST = "users/g-coll-list";
	public final static String G_COLLECT = "users/g-collect";
	public final static String G_DOC_INDEX = "users/g-doc-index";
	/**
	 * 获取右边菜单消息列表的
	 */
	public final static String G_MESINDEX_DOC = "doc/g-msgindex";
	/**
	 * 获取右边菜单申请医生列表的
	 */
	public final static String G_NDOC_LIST = "users/g-ndoc-list";
	/**
	 * 获取申请医生列表的数量
	 */
	public final static String G_NDOC_COUNT = "users/g-ndoc-count";
	public final static String G_TRANSLIST = "doc/g-translist";
	/**
	 * 获取所有关注列表
	 */
	public final static String G_ATTENTION_LIST = "doc/g-attention-list";
	/**
	 * 获取医生公开档案
	 */
	public final static String G_DOC_INFO = "users/g-doc-info";
	/**
	 * 获取我的积累打赏的数量
	 */
	public final static String G_ACCOUNT = "users/g-account";
	public final static String G_ALIINFO = "users/g-aliinfo";
	public final static String G_PROBABILITY = "users/g-probability";
	/**
	 * 获取广告
	 */
	public final static String G_ADVER = "tools/g-adver";
	public final static String G_INDEX= "users/g-index";
	/**
	 * 获取推荐标签用来过滤
	 */
	public final static String G_NHOT_TAGS= "users/g-nhot-tags";
	public final static String G_RECOMMEND_TWI= "users/g-recommend-twi";
	/**
	 * 获取关注标签用来过滤
	 */
	public final static String G_HOT_TAGS= "users/g-hot-tags";
	/**
	 * 获取标签医生列表
	 */
	public final static String G_TAGS_DOCS = "users/g-tags-docs";
	/**
	 * 获取所有标签列表
	 */
	public final static String G_TAGS = "users/g-tags";
	/**
	 * 获取标签对应的推文列表
	 */
	public final static String G_TAG_TWITTER = "users/g-tag-twitter";
	public final static String G_TWITTER_DETAIL = "users/g-twitter-detail";
	public final static String G_MEDICINE = "users/g-medicine";
	
	/**
	 * 留言评论
	 */
	public final static String R_COMMENT = "users/r-comment";
	public final static String U_A_ATTENTION = "users/u-a-attention";

	public final static String A_ALICHARGE = "users/a-alicharge";
	/**
	 * 打赏电话
	 */
	public final static String A_TELCHARGE = "users/a-telcharge";
	public final static String A_USER_REG = "users/a-user-reg";
	/**
	 * 关注某个人
	 */
	public final static String A_ATTENTION = "users/a-attention";
	/**
	 * 关注医生
	 */
	public final static String D_ATTENTION = "users/d-attention";
	/**
	 * 关注标签
	 */
	public final static String A_TAG= "users/a-tag";
	/**
	 * 医生评论
	 */
	public final static String D_COMMENT = "users/d-comment";
	/**
	 * c患者举报
	 */
	public final static String A_REPORT = "users/a-report";
	/**
	 * 点赞推文
	 */
	public final static String A_ZAN = "users/a-zan";
	public final static String A_COLLECT = "users/a-collect";
	public final static String A_COMMENT = "users/a-comment";
	public final static String U_ADD_ATTENTION = "users/u-add-attention";
	public final static String ZAN_COMMENT = "users/zan-comment";
	/**
	 * G_REFUND, G_D_REFUND and G_REFUND_DOC all end in refund but use different prefixes or
	 * segments, so each one reaches its own endpoint.
	 */
	public final static String G_REFUND = "users/g-refund";
	public final static String G_D_REFUND = "users/g-d-refund";
	/**
	 * 待办事宜
	 */
	public final static String G_MES_COMMENT = "users/g-mes-comment";
	/**
	 * Same action name as G_REFUND, but under doc/ instead of users/.
	 */
	public final static String G_REFUND_DOC = "doc/g-refund";
	public final static String M_REGLISTSTATUS = "doc/m-regliststatus";
	/**
	 * 医生审核通过添加患者档案
	 */
	public final static String M_REGLISTINFO = "doc/m-reglistinfo";
	/**
	 * 查看是否有游戏
	 */
	public final static String M_GAME = "tools/m-game";
	/**
	 * 获取图片Url
	 */
	public final static String G_IMG = "files/g-img";
	/**
	 * Puts the id straight into the query, so pic_id 42 gives HOST + files/g-img?id=42.
	 */
	public static String getImgUrl(String pic_id){
		return HOST+G_IMG+"?id="+pic_id;
	}
	/**
	 * Builds the same URL as getImgUrl and then appends the type=normal parameter after the id.
	 */
	public static String getImgUrlNormal(String pic_id){
		return HOST+G_IMG+"?id="+pic_id+"&&type=normal";
	}
	/**
	 * Uses G_USER_HEAD, which is declared further down. It still yields the path, because a static
	 * final String set from a literal is a compile-time constant, so the order of declaration does
	 * not matter.
	 */
	public static String getHeadUrl(String uid){
		return HOST+G_USER_HEAD+"?uid="+uid;
	}
	/**
	 * 上传文件
	 */
	public final static String UP_FILE = "files/up-file";
	/**
	 * 获取用户头像
	 */
	public final static String G_USER_HEAD = "files/g-user-head";
	/**
	 * 上传用户头像
	 */
	public final static String U_USER_HEAD = "files/u-user-head";
	/**
	 * Works like getImgUrl but against G_MP3, also declared below. The argument becomes the id
	 * parameter, so "7" gives HOST + files/g-mp3?id=7.
	 */
	public static String getMp3Url(String pic_id){
		return HOST+G_MP3+"?id="+pic_id;
	}
	/**
	 * 获取文章分享地址
	 */
	public static String getArticleShare(String id){
		// Uses a path literal rather than a constant, so this share address has no matching field
		// that could be changed in one place.
		return HOST+"view/share-twitter?id="+id;
	}
	/**
	 * 获取mp3
	 */
	public final static String G_MP3 = "files/g-mp3";
	public final static String G_VERSION = "tools/g-version";
	/**
	 * Counterpart of G_ZAN_LIST under doc/ instead of users/.
	 */
	public final static String G_ZAN_LIST_DOC = "doc/g-zan-list";
	/**
	 * 上传mp3
	 */
	public final static String U_MP3 = "files/u-mp3";

	public final static String QQTWI = "users/qqtwi";


	public final static String TRANS_TWITTER = "doc/trans-twitter";
	public final static String P_TWITTER = "doc/p-twitter";
	/**
	 * 获取医生预约状态
	 */
	public final static String D_REGLIST = "doc/d-reglist";
	/**
	 * 获取热推
	 */
	public final static String D_TWITTER = "doc/d-twitter";

	/**
	 * 医生注册
	 */
	public final static String D_USERREG_DOC = "doc/d-userreg";

	/**
	 * 获取是否签到
	 */
	public final static String SINFO = "users/sinfo";
	public final static String TH_INFO = "users/th-info";
	public final static String P_REFUND = "doc/p-refund";
	/**
	 * 医生报名注册
	 */
	public final static String D_USERREG = "users/d-userreg";
}
