/*
 * Collects app-wide values in one place: third-party app ids, a response code, broadcast actions,
 * activity request codes, database settings, shared coordinates and the URL of every server
 * endpoint. Each endpoint joins Config.REQ_URL_PRE with a fixed path. Since both parts are
 * compile-time constants, the joined strings are constant expressions that the compiler copies
 * into each class using them, so a changed prefix reaches a class only when that class is
 * recompiled. lat and lng are the only mutable members and act as shared static state for the
 * whole process.
 */
package com.welvavo.agent.data;

/**
 * 常量类
 */
public class Constant {

    public static final String AUTOHORITY = "com.welvavo.agent.provider";

    /** 微信APPID */
    public static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    /** 新浪微博 */
    public static final String WEIBO_APP_ID = "WEIBO_APP_ID_PLACEHOLDER";
    /** QQ */
    public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
    // 网络请求

    public static final String RESPONSE_CODE_OK = "0000";// 成功
    /**
     * lat and lng are not final, so any class can overwrite them. Both read 0 until something
     * does, and 0 is also a valid coordinate, so 0 alone does not show that no position was
     * stored.
     */
    public static double lat = 0;// 纬度
    public static double lng = 0;// 经度
    /**
     * Both action strings start with the package name, which keeps them apart from actions defined
     * by other apps.
     */
    public static final String ACTION_TAB_CUSTOMER = "com.welvavo.agent.tab.customer";
    public static final String ACTION_TAB_PROJECT = "com.welvavo.agent.tab.project";
    /**
     * Request codes 33, 11, 12 and 13 are all different, so one result handler can tell the login
     * return from the photo pick, crop and capture flows by code alone; a new code must avoid
     * these values.
     */
    public static final int LOGIN_REQ_CODE = 33; // 登录跳转请求码
    public static final String TEL_PREFIX = "+86"; // 手机号前缀
    public static final int PHOTO_SELECT = 11;    //相册选择
    public static final int PHOTO_CROP = 12;   //裁剪
    public static final int TAKE_PHOTO = 13;   //拍照
    public static final int LIST_COUNT = 20;
    // 数据库版本号
    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "agent";


    /**
     * Every URL below is Config.REQ_URL_PRE followed by a fixed path; REQ_LOGIN, for example,
     * resolves to that prefix plus /rest/user/login. Paths must match the server exactly,
     * including case and the mix of camelCase and underscore names such as share_get_point or
     * get_config_item.
     */
    public static final String REQ_LOGIN = Config.REQ_URL_PRE + "/rest/user/login";                                                 //登陆
    public static final String QUERY_USER_INFO = Config.REQ_URL_PRE + "/rest/user/queryUserInfo";                                  //获取用户信息
    public static final String MODIDY_USER_INFO = Config.REQ_URL_PRE + "/rest/user/modifyUserInfo";                              //修改用户信息
    /**
     * Unlike the rest, this path sits under /util rather than /rest.
     */
    public static final String GET_NET_CAPTCHA = Config.REQ_URL_PRE + "/util/getValidateCode";                                       //获取验证码
    public static final String SIGN_IN = Config.REQ_URL_PRE + "/rest/user/signIn";                                                  //签到
    public static final String SIGNIN_CALENDAR = Config.REQ_URL_PRE + "/rest/user/signInCalendar";                                  //签到日历
    public static final String COMMISION_SCHEME = Config.REQ_URL_PRE + "/rest/project/getCommisionSchemeByOne";                     //查询佣金方案
    public static final String SHARE_GET_POINT = Config.REQ_URL_PRE + "/rest/point/share_get_point";                                //分享微信获取积分
    public static final String NOT_PREPARATON_CUSTOMER_LIST = Config.REQ_URL_PRE + "/rest/customer/notPreparatonProCustomer";                      //提交准佣客户选择项目获取客户列表
    public static final String PREPARATION_CUSTOMER = Config.REQ_URL_PRE + "/rest/preparation/preparationCustomer";                  //确认准佣
    public static final String QUERY_POINT_GET_LIST = Config.REQ_URL_PRE + "/rest/point/pointGetList";                                 //查询积分记录
    public static final String NOT_QUICK_PREPARATON_CUSTOMER = Config.REQ_URL_PRE + "/rest/customer/notQuickPreparatonCustomer";    //报备列表
    public static final String EDIT_CUSTOMER = Config.REQ_URL_PRE + "/rest/customer/editCustomer";                                        //新增客户
    public static final String CUSTOMER_LIST = Config.REQ_URL_PRE + "/rest/customer/customerList";                                        //客户列表
    public static final String CUSTOMER_DETAIL = Config.REQ_URL_PRE + "/rest/customer/customerDetail";                                    //客户详情
    public static final String MODIFY_PASSWORD = Config.REQ_URL_PRE + "/rest/user/modifyPassword";                                         //修改密码
    public static final String GET_CONFIG_ITEM = Config.REQ_URL_PRE + "/rest/project/get_config_item";                                  //获取服务配置
    public static final String SUBMIT_ASK_SYSTEM = Config.REQ_URL_PRE + "/rest/knowledge/ask_system";                                     //提交问题
    /**
     * The commissionwithdraw group covers state counts, the withdrawal apply and check, ongoing
     * customers, totals and the withdrawal list, all under one path segment.
     */
    public static final String GET_STATE_COUNT = Config.REQ_URL_PRE + "/rest/commissionwithdraw/statisticsPreparationStateCount";     //统计准佣、报备各个状态的订单数
    public static final String WITH_DRAW_APPLY = Config.REQ_URL_PRE + "/rest/commissionwithdraw/withdrawApply";                      //提交提现申请
    public static final String HAS_WITH_DRAW = Config.REQ_URL_PRE + "/rest/commissionwithdraw/hasWithDraw";                          //是否已提现
    public static final String QUERY_ONGOING_CUSTOMER_LIST = Config.REQ_URL_PRE + "/rest/commissionwithdraw/getOngoingCustomerList";//正在进行客户列表
    public static final String QUERY_STATISTICS_COMMISSION = Config.REQ_URL_PRE + "/rest/commissionwithdraw/statisticsCommission";        //统计提现情况
    public static final String QUERY_WITH_DRAW_LIST = Config.REQ_URL_PRE + "/rest/commissionwithdraw/getWithdrawList";                //提现记录列表
    /**
     * Saves the push token under the brokers segment, apart from the user paths used for login.
     */
    public static final String SAVE_PUSH_TOKEN = Config.REQ_URL_PRE + "/rest/brokers/savePushToken";//保存推送token
    public static final String RETRIEVE_PASSWORD = Config.REQ_URL_PRE + "/rest/user/retrievePassword";
    //资讯
    public static final String GET_KNOWLEDGE_DETAIL = Config.REQ_URL_PRE + "/rest/knowledge/getDetail";//咨询详情页面
    public static final String GET_NEW_COURSE = Config.REQ_URL_PRE + "/rest/knowledge/getNewCourse";//首页新房资讯
    public static final String GET_ADD_LIST = Config.REQ_URL_PRE + "/rest/knowledge/getAdsList";//首页广告
    public static final String QUERY_ASK_LIST = Config.REQ_URL_PRE + "/rest/knowledge/ask_list";//我的提问列表
    public static final String COOPERATION_AGREEMENT = Config.REQ_URL_PRE + "/rest/knowledge/cooperation_agreement";//带佣合作协议
    public static final String GET_FAQ_LIST = Config.REQ_URL_PRE + "/rest/knowledge/faq_list";//常见问题列表
    public static final String LIST_ONE_CHANNEL = Config.REQ_URL_PRE + "/rest/knowledge/listOneChannel";//首页资讯
    public static final String KNOWLEDGE_TYPE_LIST = Config.REQ_URL_PRE + "/rest/knowledge/getKnowledgeTypeList";//获取知识分类
    /**
     * Same URL as GET_KNOWLEDGE_DETAIL, but the two are separate constants, so editing one path
     * leaves the other unchanged.
     */
    public static final String QUICK_KNOW_DETAIL = Config.REQ_URL_PRE + "/rest/knowledge/getDetail";//快速知道详情

    //设置
    public static final String EDIT_FEEDBACK = Config.REQ_URL_PRE + "/rest/user/feedback";//意见反馈
    /**
     * Checks a code under /rest/user, whereas GET_NET_CAPTCHA fetches one from /util.
     */
    public static final String GET_CAPTCHA = Config.REQ_URL_PRE + "/rest/user/getCaptcha";//验证验证码
    public static final String GET_CONTRACT_INFO = Config.REQ_URL_PRE + "/rest/contactus/getContractInfo";//联系我们

    //个人信息
    public static final String LOGADING_IMG = Config.REQ_URL_PRE + "/rest/pic/getLoadingAdImg";//启动页图片
    public static final String GET_BROKER_ACCOUNT = Config.REQ_URL_PRE + "/rest/brokers/getBrokerFundAccount";//获取经纪人资金账户信息
    public static final String SET_BROKER_ACCOUNT = Config.REQ_URL_PRE + "/rest/brokers/setBrokerAccount";//设置经纪人资金账户信息
    public static final String GET_BONUS = Config.REQ_URL_PRE + "/rest/bonusmanage/getBonus";//获取提现记录
    public static final String CALCULATED_BONUS = Config.REQ_URL_PRE + "/rest/bonusmanage/calculated_bonus";//提现记录计算
    /**
     * Sends to brokers/getBrokersPosition; the path, not the constant name, is what the server
     * matches.
     */
    public static final String UPLOAD_POSITION = Config.REQ_URL_PRE + "/rest/brokers/getBrokersPosition";//更新经纪人位置
    public static final String GET_DEGREE_LIST = Config.REQ_URL_PRE + "/rest/brokers/getDegreeList";//获取学历列表
    public static final String UPLOAD_PERSONAL_INFO_BG_IMG = Config.REQ_URL_PRE + "/rest/brokers/upload_personal_info_bg_img";//上传个人信息背景图片
    /**
     * GET_BROKER_ADDRESS and SET_BROKER_ADDRESS are a read and write pair on the same brokers
     * segment.
     */
    public static final String GET_BROKER_ADDRESS = Config.REQ_URL_PRE + "/rest/brokers/getBrokerAddress";//查询行政区
    public static final String SET_BROKER_ADDRESS = Config.REQ_URL_PRE + "/rest/brokers/setBrokerAddress";//行政区信息的更新 ,行政区的添加

    //登录注册
    public static final String REQ_REGISTER = Config.REQ_URL_PRE + "/rest/user/register";                                           //注册
    public static final String REQ_MSG_COUNT = Config.REQ_URL_PRE + "/rest/user/indexTabCount";                                     //消息数量

    /**
     * This group is mostly /rest/project. Forum actions go to /rest/forum, the single delete and
     * the phone lookup go to /rest/customer, and QUERY_GET_LIST goes to /rest/bonus.
     */
    public static final String REQ_PROJECT_LIST = Config.REQ_URL_PRE + "/rest/project/getProjectList";                               //项目列表
    public static final String REQ_PROJECT_DETAIL = Config.REQ_URL_PRE + "/rest/project/getProjectDetail";                           //项目详情
    public static final String SEARCH_PROJECT = Config.REQ_URL_PRE + "/rest/project/searchPreparationProject";                        //搜索项目
    /**
     * Images and forum posts are fetched by their own calls, separate from REQ_PROJECT_DETAIL.
     */
    public static final String DETAIL_IMGS = Config.REQ_URL_PRE + "/rest/project/getProjectImgList";                        //获取项目详情图片列表
    public static final String GET_PROJECT_FORUM_LIST = Config.REQ_URL_PRE + "/rest/project/getProjectForumList";                    //获取项目详情手问发布信息：专区贴子列表
    public static final String QUERY_FORUM_LIST = Config.REQ_URL_PRE + "/rest/forum/forumList";                                     //论坛列表信息
    public static final String EDIT_FORUM_ADD = Config.REQ_URL_PRE + "/rest/forum/publicForum";                                     //专区论坛帖子新增
    public static final String EDIT_FORUM_LIKE = Config.REQ_URL_PRE + "/rest/forum/forumLike";                                        //贴子赞操作
    public static final String EDIT_FORUM_REPLY_ADD = Config.REQ_URL_PRE + "/rest/forum/forumReplyAdd";                             //专区论坛贴子评论新增
    /**
     * Two delete routes for the same records: this one takes a single preparation id, while
     * BATCH_DEL_BY_PROJECTIDS removes by project ids.
     */
    public static final String DEL_PREPARATION = Config.REQ_URL_PRE + "/rest/customer/delPreparationByPreparationId";             //删除单条准佣信息（适合少数）
    public static final String BATCH_DEL_BY_PROJECTIDS = Config.REQ_URL_PRE + "/rest/project/batchDelByProjectIds";               //根据项目信息批量删除准佣信息（适合多数）
    public static final String ATTENTION_PROJECT = Config.REQ_URL_PRE + "/rest/project/attentionProject";                         //关注项目
    public static final String GET_CUSTOMER_BY_TEL = Config.REQ_URL_PRE + "/rest/customer/getCustomerByTel";                            //根据电话获取客户信息
    /**
     * Uses /rest/bonus, which is distinct from the /rest/bonusmanage paths of GET_BONUS and
     * CALCULATED_BONUS.
     */
    public static final String QUERY_GET_LIST = Config.REQ_URL_PRE + "/rest/bonus/getList";                              //经纪列表

    /**
     * Coupon and exchange endpoints share /rest/point with SHARE_GET_POINT and
     * QUERY_POINT_GET_LIST above.
     */
    public static final String COUPON_LIST = Config.REQ_URL_PRE + "/rest/point/couponList";//通用优惠券列表
    public static final String COUPON_DETAIL = Config.REQ_URL_PRE + "/rest/point/couponDetail";//优惠劵详情
    public static final String COUPON_EXCHANGE = Config.REQ_URL_PRE + "/rest/point/couponExchange";//积分兑换
    public static final String EXCHANGE_LIST = Config.REQ_URL_PRE + "/rest/point/exchangeList";//兑换列表
    public static final String GET_TURNOVER_POINT_LIST = Config.REQ_URL_PRE + "/rest/point/getTurnOverPointList";//积分详情列表
    public static final String GET_POINT_RULE = Config.REQ_URL_PRE + "/rest/point/point_rule";
    public static final String GET_GOODS_ADDRESS = Config.REQ_URL_PRE + "/rest/point/getGoodsAddress";

    /**
     * System messages use their own /rest/systemmsg segment.
     */
    public static final String GET_MESSAGE_LIST = Config.REQ_URL_PRE + "/rest/systemmsg/getList";//消息列表
    /**
     * The detail, zone, layout and deal-list entries are all /rest/project paths, whatever their
     * constant names.
     */
    public static final String HOUSE_DETAIL = Config.REQ_URL_PRE + "/rest/project/newProjectDetail";//楼盘详细
    public static final String HOUSE_AREA = Config.REQ_URL_PRE + "/rest/project/projectZoneSynopsis";//楼盘专区概况
    public static final String HOUSE_TYPE = Config.REQ_URL_PRE + "/rest/project/getProjectHoseType";//楼盘户型
    public static final String XI_BAO = Config.REQ_URL_PRE + "/rest/project/projectDealList";//楼盘成交列表

    //活动
    public static final String GET_ACTIVITY_LIST  = Config.REQ_URL_PRE +"/rest/activity/getActivityList";//活动列表
    public static final String GET_ACTIVITY_DETAIL  = Config.REQ_URL_PRE +"/rest/activity/getActivityDetailById";//活动详情
    public static final String ACT_IS_JOIN = Config.REQ_URL_PRE +"/rest/activity/is_join";//是否参加活动

    //管家
    public static final String MANAGER_INFO	= Config.REQ_URL_PRE +"/rest/project/getProjectManager";//楼盘管家信息
    public static final String NEW_DYNAMICS = Config.REQ_URL_PRE +"/rest/project/getProjectNewDynamics";//楼盘最新动态
}
