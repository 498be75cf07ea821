/*
 * Static helpers that send personal-center requests through HttpManager and hold no state of their
 * own. Each method builds a new HashMap of string parameters, turns numbers into strings by
 * concatenation, and passes the map, the caller's ApiCallback and a Gson TypeToken type naming the
 * JsonInfo payload it expects. Two call forms appear: requestApi with three name segments starting
 * with "community", and requestApiSimple with two segments. Several methods read the saved shop id
 * under "shop_id" from PrefsHelper at call time and send it as storeId, so that preference is
 * state these calls share.
 */
package com.elritix.api;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.elritix.address.entity.AddressBean;
import com.elritix.common.entity.JsonInfo;
import com.elritix.mine.entity.AuthBean;
import com.elritix.mine.entity.ChongzhiHome;
import com.elritix.mine.entity.ChongzhiMoney;
import com.elritix.mine.entity.ChongzhiUser;
import com.elritix.mine.entity.CollectItem;
import com.elritix.mine.entity.CouponDetail;
import com.elritix.mine.entity.HomeInvite;
import com.elritix.mine.entity.HomeMsgData;
import com.elritix.mine.entity.HomeUserInvite;
import com.elritix.mine.entity.MemberLevel;
import com.elritix.mine.entity.MessageData;
import com.elritix.mine.entity.MessageType;
import com.elritix.mine.entity.MineData;
import com.elritix.mine.entity.MineHomeData;
import com.elritix.mine.entity.MyPointData;
import com.elritix.mine.entity.PointBean;
import com.elritix.mine.entity.ProblemType;
import com.elritix.mine.entity.SignPointData;
import com.elritix.mine.entity.SignResult;
import com.elritix.mine.entity.StoreOpenData;
import com.elritix.mine.entity.WalletData;
import com.elritix.mine.entity.WalletDetailBean;
import com.elritix.mine.entity.WalletDetailItem;
import com.elritix.shop.entity.YouhuiquanBean;
import com.elritix.shop.entity.ZhifuData;
import com.elritix.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Mine API
 */
public class MineApi {
    //分页列出自己的消息 /尚未读和全部
    public static void listMessageInfo(long createTime, String messageType, final ApiCallback callback) {
        // Pages by a createTime value instead of a page number. The long is written in decimal, so
        // 0 becomes "0", and it is sent next to a fixed page size of "20".
        Map<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("createTime", "" + createTime);
        params.put("messageType", messageType);
        // The anonymous TypeToken subclass keeps the full generic type JsonInfo<MessageData> at
        // runtime, which a plain class literal would lose to erasure. Every method in this class
        // passes its expected type this way.
        HttpManager.requestApi("community", "appuserinfomessage", "listMessageInfo", params, callback, new TypeToken<JsonInfo<MessageData>>() {
        }.getType());
    }

    //未领取的活动券列表 usercoupon
    public static void listReceivableCoupon(int page, final ApiCallback callback) {
        // The page number is sent as its decimal text, so page 3 becomes "3", with a fixed page
        // size of "20".
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApi("community", "usercoupon", "listReceivableCoupon", params, callback, new TypeToken<JsonInfo<ArrayList<YouhuiquanBean>>>() {
        }.getType());
    }

    //获取定位地址列表 appuserreceiveraddress
    public static void listSelectAddress(int page, final ApiCallback callback) {
        // Read at call time, so a shop change saved before this call changes the storeId that gets
        // sent.
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("storeId", shopId);
        // Uses the same controller as listAddress, but this action also scopes the list by
        // storeId.
        HttpManager.requestApi("community", "appuserreceiveraddress", "listSelectAddress", params, callback, new TypeToken<JsonInfo<ArrayList<AddressBean>>>() {
        }.getType());
    }

    //列表 钱包明细
    public static void listWalletDetail(int page, String accountType, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        // accountType is passed through unchanged. The result is a list of WalletDetailItem, while
        // getWalletDetail returns a single WalletDetailBean.
        params.put("accountType", accountType);
        HttpManager.requestApi("community", "userwalletdetail", "listWalletDetail", params, callback, new TypeToken<JsonInfo<ArrayList<WalletDetailItem>>>() {
        }.getType());
    }

    //获取已赚金额 获取第一次点击时间常及金额
    public static void listWalletFromFirstClick(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", "20");
        // Sends only the limit and shares the WalletData result type with getAccountWallet, though
        // it targets a different action.
        HttpManager.requestApi("community", "userwalletdetail", "listWalletFromFirstClick", params, callback, new TypeToken<JsonInfo<WalletData>>() {
        }.getType());
    }

    //消费积分列表
    public static void myIntegralForApp(String queryDate, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // queryDate is sent as given, with no formatting. listIntegralDetailForApp sends the same
        // key.
        params.put("queryDate", queryDate);
        params.put("limit", "20");
        HttpManager.requestApi("community", "userintegraldetail", "myIntegralForApp", params, callback, new TypeToken<JsonInfo<MyPointData>>() {
        }.getType());
    }

    //app留言
    public static void saveLeaveWord(String contactName, String contactPhone, String contactExpain, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        // A null explanation is sent as "", so this key is always present. The key is spelled
        // contactExpain, unlike contactExplain in submitOpenShopApply, so the two maps are not
        // interchangeable.
        params.put("contactExpain", (contactExpain == null) ? "" : contactExpain);
        // The two-segment requestApiSimple form with controller sysappgraderule, unlike the
        // community calls.
        HttpManager.requestApiSimple("sysappgraderule", "saveLeaveWord", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //收藏列表 productcollect
    public static void selectCollectedList(long createTime, final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        params.put("storeId", shopId);
        // Like listMessageInfo, this pages by createTime rather than a page number, and it also
        // scopes to the saved storeId.
        params.put("createTime", "" + createTime);
        params.put("limit", "20");
        HttpManager.requestApi("community", "productcollect", "selectCollectedList", params, callback, new TypeToken<JsonInfo<ArrayList<CollectItem>>>() {
        }.getType());
    }

    //签到用户积分
    public static void sign(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // An empty map is still passed, so the request carries no parameters of its own. The
        // result type SignResult differs from the SignPointData that getLeaguerSign returns.
        HttpManager.requestApi("community", "userintegraldetail", "sign", params, callback, new TypeToken<JsonInfo<SignResult>>() {
        }.getType());
    }

    //提交开店申请单
    public static void submitOpenShopApply(String contactName, String contactPhone, String contactExplain, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("contactName", contactName);
        params.put("contactPhone", contactPhone);
        // A null explanation becomes "". The name and phone are put exactly as given.
        params.put("contactExplain", contactExplain == null ? "" : contactExplain);
        HttpManager.requestApiSimple("sysPersonalCenter", "submitOpenShopApply", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //提交审核
    public static void submitPapersInfo(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Takes no parameters. It shares the "authentication" controller with authenticationInfo.
        HttpManager.requestApiSimple("authentication", "submitPapersInfo", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //查询系统消息
    public static void sysMessageList(long createTime, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", "20");
        params.put("createTime", "" + createTime);
        // Sends the same createTime and limit pair as listMessageInfo, but through the two-segment
        // form and with a HomeMsgData payload.
        HttpManager.requestApiSimple("sysPersonalCenter", "sysMessageList", params, callback, new TypeToken<JsonInfo<HomeMsgData>>() {
        }.getType());
    }

    //填写邀请码
    public static void writeInvitationCode(String invitationCode, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The code is sent exactly as passed; this method does no trimming or validation.
        params.put("invitationCode", invitationCode);//邀请码
        HttpManager.requestApiSimple("sysPersonalCenter", "writeInvitationCode", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }

    //关于我们
    public static void aboutUs(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("sysPersonalCenter", "aboutUs", params, callback, new TypeToken<JsonInfo<String>>() {
        }.getType());
    }


    //增加修改收货地址
    public static void addReceiverAddress(String receiverAddressId, String receiverName, String receiverPhone, String receiverDistrict, String receiverAddress, int receiverStatus, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so with no id the key is left out
        // entirely. The request then differs only by the missing receiverAddressId key; the same
        // "add" action is used either way.
        if (!TextUtils.isEmpty(receiverAddressId)) {
            params.put("receiverAddressId", receiverAddressId);
        }
        params.put("receiverName", receiverName);
        params.put("receiverPhone", receiverPhone);
        params.put("receiverDistrict", receiverDistrict);
        params.put("receiverAddress", receiverAddress);
        // The int status is sent as decimal text, for example 1 becomes "1".
        params.put("receiverStatus", "" + receiverStatus);
        // The payload type is Object, so no specific entity class describes the response.
        HttpManager.requestApi("community", "appuserreceiveraddress", "add", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    //添加已领取的用户优惠卷
    public static void addUserCouponDetail(String couponId, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("couponId", couponId);
        HttpManager.requestApi("community", "usercoupon", "addUserCouponDetail", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    //获取实名认证信息
    public static void authenticationInfo(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("authentication", "authenticationInfo", params, callback, new TypeToken<JsonInfo<AuthBean>>() {
        }.getType());
    }

    // 删除定位地址列表 根据Id appuserreceiveraddress
    public static void deleteAddressById(String receiverAddressId, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id is always put here, unlike addReceiverAddress, which drops an empty id.
        params.put("receiverAddressId", receiverAddressId);
        HttpManager.requestApi("community", "appuserreceiveraddress", "deleteById", params, callback, new TypeToken<JsonInfo<Object>>() {
        }.getType());
    }

    //支付宝，微信支付
    public static void exchangePay(int gradeId, int payType, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("gradeId", "" + gradeId);
        params.put("payType", "" + payType);
        // deviceType is the fixed string "2", the same value getRechargeAmount sends.
        params.put("deviceType", "2");
        HttpManager.requestApiSimple("sysappgraderule", "exchangePay", params, callback, new TypeToken<JsonInfo<ZhifuData>>() {
        }.getType());
    }

    //我的钱包---账户
    public static void getAccountWallet(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApi("community", "userwalletdetail", "getAccountWallet", params, callback, new TypeToken<JsonInfo<WalletData>>() {
        }.getType());
    }

    //根据优惠券Id查询券 usercoupon
    public static void getCouponDetail(String couponId, String couponDetailId, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("couponId", couponId);
        // couponId is always sent. couponDetailId is added only when it is non-empty, so null and
        // "" both give a one-key request.
        if (!TextUtils.isEmpty(couponDetailId)) {
            params.put("couponDetailId", couponDetailId);
        }
        HttpManager.requestApi("community", "usercoupon", "getCouponDetail", params, callback, new TypeToken<JsonInfo<CouponDetail>>() {
        }.getType());
    }

    //我 的角标及年经验值
    public static void getCurrentInfoForApp(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Returns MineData, the same type as getMyCenterForApp, from a different controller.
        HttpManager.requestApi("community", "appuserinfomessage", "getCurrentInfoForApp", params, callback, new TypeToken<JsonInfo<MineData>>() {
        }.getType());
    }

    //获取会员等级规则
    public static void getGradeRuleList(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("sysappgraderule", "getGradeRuleList", params, callback, new TypeToken<JsonInfo<ChongzhiHome>>() {
        }.getType());
    }

    //我的主页
    public static void getMineHome(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The action name is "index", not the method name.
        HttpManager.requestApiSimple("sysPersonalCenter", "index", params, callback, new TypeToken<JsonInfo<MineHomeData>>() {
        }.getType());
    }

    //加载用户每天签到
    public static void getLeaguerSign(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Loads SignPointData with no parameters. The sign method posts to the same
        // userintegraldetail controller.
        HttpManager.requestApi("community", "userintegraldetail", "getLeaguerSign", params, callback, new TypeToken<JsonInfo<SignPointData>>() {
        }.getType());
    }

    //根据等级查询留言表信息
    public static void getLeaveWord(String id, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The id string is put as given.
        params.put("id", id);
        HttpManager.requestApiSimple("sysappgraderule", "getLeaveWord", params, callback, new TypeToken<JsonInfo<ChongzhiUser>>() {
        }.getType());
    }

    //分页列出消息中心
    public static void getMessageCenter(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Takes no paging parameters and returns the whole MessageType list in one response.
        HttpManager.requestApi("community", "appuserinfomessage", "getMessageCenter", params, callback, new TypeToken<JsonInfo<ArrayList<MessageType>>>() {
        }.getType());
    }

    //获取个人中心头像业务介绍 （登录标识--》经验值、可以云币、银行卡）
    public static void getMyCenterForApp(final ApiCallback callback) {
        String shopId = PrefsHelper.getInstance().getString("shop_id");
        Map<String, String> params = new HashMap<>();
        // Unlike the other shop_id readers in this class, a null shop id is replaced with ""
        // before it is put.
        params.put("storeId", shopId == null ? "" : shopId);
        HttpManager.requestApi("community", "sysdesktop", "getMyCenterForApp", params, callback, new TypeToken<JsonInfo<MineData>>() {
        }.getType());
    }

    //开店申请
    public static void getOpenStoreRights(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        HttpManager.requestApiSimple("sysPersonalCenter", "getOpenStoreRights", params, callback, new TypeToken<JsonInfo<StoreOpenData>>() {
        }.getType());
    }

    //获取相应充值金额
    public static void getRechargeAmount(int gradeId, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // gradeId is sent as decimal text, together with the same fixed deviceType as exchangePay.
        params.put("gradeId", "" + gradeId);
        params.put("deviceType", "2");
        HttpManager.requestApiSimple("sysappgraderule", "getRechargeAmount", params, callback, new TypeToken<JsonInfo<ChongzhiMoney>>() {
        }.getType());
    }

    //获取当前会员等级详细信息
    public static void getUserMemberDetails(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The only call here on the usergraderule controller.
        HttpManager.requestApi("community", "usergraderule", "getUserMemberDetails", params, callback, new TypeToken<JsonInfo<MemberLevel>>() {
        }.getType());
    }

    //获取各种钱包账单详细
    public static void getWalletDetail(String accountDetailId, String orderNo, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("accountDetailId", accountDetailId);
        // Both keys are put as given. Neither gets the emptiness check that getCouponDetail
        // applies to couponDetailId.
        params.put("orderNo", orderNo);
        HttpManager.requestApi("community", "userwalletdetail", "getWalletDetail", params, callback, new TypeToken<JsonInfo<WalletDetailBean>>() {
        }.getType());
    }

    //邀请我的
    public static void invitationInfo(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The page size is 10 here, built from an int, so "" + 10 gives "10"; the other paged
        // calls use 20.
        params.put("limit", "" + 10);
        HttpManager.requestApiSimple("sysPersonalCenter", "invitationInfo", params, callback, new TypeToken<JsonInfo<HomeInvite>>() {
        }.getType());
    }

    //我邀请的
    public static void inviteUserList(int page, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("limit", "" + 20);
        // Uses page-number paging with a limit of "20", sent through the two-segment form.
        params.put("page", "" + page);
        HttpManager.requestApiSimple("sysPersonalCenter", "inviteUserList", params, callback, new TypeToken<JsonInfo<ArrayList<HomeUserInvite>>>() {
        }.getType());
    }

    //地址管理分页列出 appuserreceiveraddress
    public static void listAddress(int page, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends only page and limit, with no storeId, unlike listSelectAddress.
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApi("community", "appuserreceiveraddress", "listAddress", params, callback, new TypeToken<JsonInfo<ArrayList<AddressBean>>>() {
        }.getType());
    }

    //优惠券失效列表 usercoupon
    public static void listBeOverdueCoupon(int page, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        // Sends the same parameters and expects the same YouhuiquanBean list as
        // listReceivableCoupon and listCoupon; only the action name differs.
        HttpManager.requestApi("community", "usercoupon", "listBeOverdueCoupon", params, callback, new TypeToken<JsonInfo<ArrayList<YouhuiquanBean>>>() {
        }.getType());
    }

    //分页列出自己已领取的优惠券 usercoupon
    public static void listCoupon(int page, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        HttpManager.requestApi("community", "usercoupon", "listCoupon", params, callback, new TypeToken<JsonInfo<ArrayList<YouhuiquanBean>>>() {
        }.getType());
    }

    //帮助中心列表
    public static void listHelpCenter(final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Sends no parameters and returns a ProblemType list.
        HttpManager.requestApi("community", "sysquestionsfrequently", "listHelpCenter", params, callback, new TypeToken<JsonInfo<ArrayList<ProblemType>>>() {
        }.getType());
    }

    //根据月份查询积分明细列表
    public static void listIntegralDetailForApp(int page, int integralDetailInoutType, String queryDate, final ApiCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        params.put("limit", "20");
        params.put("queryDate", queryDate);
        // The int type is sent as decimal text, for example 1 becomes "1". queryDate is passed
        // unformatted, so this request carries four keys.
        params.put("integralDetailInoutType", "" + integralDetailInoutType);
        HttpManager.requestApi("community", "userintegraldetail", "listIntegralDetailForApp", params, callback, new TypeToken<JsonInfo<ArrayList<PointBean>>>() {
        }.getType());
    }

}
