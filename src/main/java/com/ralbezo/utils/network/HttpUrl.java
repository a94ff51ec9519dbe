/*
 * Builds every server endpoint address as a string constant by joining one shared base address
 * with a relative path, so code that talks to the server can refer to a field instead of composing
 * an address itself. The class holds no state beyond these immutable strings and has no methods,
 * so there is no call order to respect. Each endpoint's Chinese javadoc names the server action it
 * is used for. The relative paths are kept exactly as written, including their differing prefixes
 * and letter case.
 */
package com.ralbezo.utils.network;

/**
 * All fields are static final Strings built only from literals and TEST_URL, which makes them
 * compile-time constants that Java copies into any class using them. After editing TEST_URL or a
 * path, classes that reference these fields must be recompiled, or they keep the old text. Two
 * fields, UPLOAD_ANSWER_IMAGE and CommitComment, resolve to the same path, dwzapi/comment_save.
 * Editing one does not change the other, even though both currently reach one endpoint.
 */
public class HttpUrl {

    /**
     * Base prefix for every endpoint below. It ends in a slash and no relative path starts with
     * one, so joining them yields exactly one separator; for example, the base plus Dwzapi/login
     * gives base/Dwzapi/login. Changing the host here redirects every request at once. Paths
     * differ in letter case, such as Dwzapi against dwzapi, and URL paths are case-sensitive by
     * the standard unless the server ignores case. Keep each path's case exactly as written when
     * moving to another base.
     */
    public static final String TEST_URL = "https://app.repairservice.example/";

    /**
     * 获取注册码
     */
    public static final String GET_REGISTER_CODE = TEST_URL + "Dwzapi/get_captcha";

    /**
     * 登陆
     */
    public static final String LOGIN = TEST_URL + "Dwzapi/login";

    /**
     * 审核结果
     */
    public static final String CERTIFICATE_QQ_GROUP = TEST_URL + "dwzapi/verify_step";

    /**
     * 获取审核页面相关详细信息
     */
    public static final String GET_CERTIFICATE_INFORMATION = TEST_URL + "Dwzapi/verify_index";

    /**
     * 获取审核状态
     */
    public static final String GET_CERTIFICATE_STATE = TEST_URL + "dwzapi/is_verify";

    /**
     * 获取进入审核页面
     */
    public static final String GET_CERTIFICATE_TO_COMMIT = TEST_URL + "dwzapi/verify_msg";

    /**
     * 申请继续补充资料
     */
    public static final String CHANGE_INFORMATION = TEST_URL + "dwzapi/getinto_verify";

    /**
     * 提交审核信息
     */
    public static final String COMMIT_CERTIFICATE_INFORMATION = TEST_URL + "dwzapi/verify_save";

    /**
     * 获取个人信息
     */
    public static final String ME = TEST_URL + "dwzapi/personal_data";

    /**
     * 获取基本信息
     */
    public static final String BASE_INFORMATION = TEST_URL + "dwzapi/basic_data";

    /**
     * 修改基本信息
     */
    public static final String CHANGE_BASE_INFORMATION = TEST_URL + "dwzapi/edit_basic_data";

    /**
     * 获取我的收入数据
     */
    public static final String MY_INCOME = TEST_URL + "dwzapi/money";

    /**
     * 获取余额已提现金额
     */
    public static final String GET_ALIPAY_AND_BALANCE = TEST_URL + "dwzapi/balance_msg";

    /**
     * 余额提现
     */
    public static final String WITHDRAW_MONEY = TEST_URL + "dwzapi/balance_cash";

    /**
     * 提现记录
     */
    public static final String WITHDRAW_RECORD = TEST_URL + "dwzapi/balance_log";

    /**
     * 获取支付宝信息
     */
    public static final String ALIPAY_INFORMATION = TEST_URL + "dwzapi/alipay_msg";

    /**
     * 修改支付宝信息
     */
    public static final String CHANGE_ALIPAY_INFORMATION = TEST_URL + "dwzapi/edit_alipay_msg";

    /**
     * 获取我的信息
     */
    public static final String MY_INFORMATION = TEST_URL + "dwzapi/my_data";

    /**
     * 获取报价详情
     */
    public static final String GET_VOUCHING_DETAIL = TEST_URL + "dwzapi/price_msg";

    /**
     * 获取价格表
     */
    public static final String COMMIT_TABLE = TEST_URL + "dwzapi/get_price_table";

    /**
     * 上传我的头像
     */
    public static final String UPLOAD_HEAD_IMAGE = TEST_URL + "cwzapi/update_icon";

    /**
     * 上传提问的图片
     */
    public static final String UPLOAD_ASK_IMAGE = TEST_URL + "cwzapi/inquiry_reload_img";

    /**
     * 上传问题回答的图片
     */
    public static final String UPLOAD_ANSWER_IMAGE = TEST_URL + "dwzapi/comment_save";

    /**
     * 修改品牌
     */
    public static final String CHANGE_BRAND = TEST_URL + "dwzapi/brand_save";

    /**
     * 绑定品牌
     */
    public static final String BIND_BRAND = TEST_URL + "dwzapi/brand_switch";

    /**
     * 删除品牌
     */
    public static final String DELETE_BRAND = TEST_URL + "dwzapi/brand_remove";

    /**
     * 获取品牌
     */
    public static final String BRAND = TEST_URL + "cwzapi/get_brand_list";

    /**
     * 获取擅长品牌
     */
    public static final String DO_WELL_IN_BRAND = TEST_URL + "dwzapi/begoodat_brand";

    /**
     * 获取所有问题
     */
    public static final String ALL_QUESTION = TEST_URL + "dwzapi/index";

    /**
     * 获取问题详情
     */
    public static final String QUESTION_DETAIL = TEST_URL + "dwzapi/question_msg";

    /**
     * 提交回答的评论
     */
    public static final String COMMIT_ASK = TEST_URL + "dwzapi/question_comment";

    /**
     * 继续咨询
     */
    public static final String CONTINUE_ASK = TEST_URL + "dwzapi/question_consultation";

    /**
     * 系统消息
     */
    public static final String GET_SYSTEM_MESSAGE = TEST_URL + "dwzapi/system_news";

    /**
     * 获取消息内容
     */
    public static final String GET_MY_MESSAGE = TEST_URL + "dwzapi/my_news";

    /**
     * 获取各种消息数量
     */
    public static final String GET_MESSAGE_NUMBER = TEST_URL + "dwzapi/msg_number";

    /**
     * 获取系统消息详情
     */
    public static final String GET_SYSTEM_MESSAGE_DETAIL = TEST_URL + "dwzapi/news_list";

    /**
     * 获取邀请好友
     */
    public static final String GET_INVITE_FRIENDS = TEST_URL + "dwzapi/invite_settled";

    /**
     * 获取图片类型
     */
    public static final String GET_PICTURE_TYPE = TEST_URL + "dwzapi/get_memu_gallery";

    /**
     * 获取图片相关
     */
    public static final String GET_PICTURE = TEST_URL + "dwzapi/get_gallery";

    /**
     * 获取技师排行榜
     */
    public static final String GET_TECHNICIAN_RANKING = TEST_URL + "dwzapi/technicianRankList";

    /**
     * 获取售后排行
     */
    public static final String GET_AFTER_SALES_RANKING = TEST_URL + "dwzapi/get_salesConsultantList_msg";

    /**
     * 获取技师详情
     */
    public static final String GET_TECHNICIAN_DETAIL = TEST_URL + "cwzapi/get_technicianOne";

    /**
     * 获取售后详情
     */
    public static final String GET_POST_SALES_DETAIL = TEST_URL + "cwzapi/get_salesConsultantOne";

    /**
     * 为技师点赞
     */
    public static final String LIKE_TECHNICIAN = TEST_URL + "cwzapi/click_like_user";

    /**
     * 提交评论
     */
    public static final String CommitComment = TEST_URL + "dwzapi/comment_save";

    /**
     * 更新APK
     */
    public static final String UP_DATE_APK = TEST_URL + "hwzapi/version_number";
}
