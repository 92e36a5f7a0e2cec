/*
 * Collects the app's shared constants: business-type codes, storage and preference keys, numeric
 * result and error codes, timing values, and server endpoint addresses. Every endpoint field is
 * built by joining baseUrl or fileBaseUrl with a fixed path, and it is computed only once, when
 * the class is initialized. The two base fields are not final, so they can be reassigned at run
 * time. The derived fields keep their old values until rebuildUrls runs, so assign the new bases
 * first and then call rebuildUrls.
 */
package com.mividor.paybox.config;

import android.os.Environment;

import java.io.File;

/**
 * APP使用的常量
 */
public class AppConstants {
    /**
     * As a static final boolean with a constant initializer, this is a compile-time constant. Java
     * inlines its value into the classes that read it, so those classes must be recompiled after
     * it changes.
     */
    public static final boolean debugMode = false;

    /**
     * This is a compile-time String constant, so other classes get a copy of this text when they
     * are compiled, not a live reference.
     */
    public static final String versionName = "1.2.1";
    /**
     * 充话费的业务代码
     */
    public static final String phoneChargeType = "phone_carge";
    /**
     * 手机扫描付的业务代码
     */
    public static final String phoneCapturePayType = "phone_capture_pay";

    /**
     * Business-type code kept with the codes above; code elsewhere matches it by string value.
     */
    public static final String oneCapturePayType = "one_capture_pay";
    /**
     * 查询余额的业务代码
     */
    public static final String queryBalanceType = "query_balance";
    /**
     * 实时转账的业务代码
     */
    public static final String instantTransferType = "instant_transfer";
    /**
     * 信用卡还款的业务代码
     */
    public static final String creditCardRepayType = "credit_card_repay";
    /**
     * 手机充值的业务代码
     */
    public static final String mobileRechargeType = "mobile_recharge";
    /**
     * 购买终端的业务代码
     */
    public static final String buyTerminalType = "buy_terminal";

    public static final String yipaifuType = "yipaifu";

    public static final String checkCode = "eChk0001";

    public static final String phoneNumKey = "phone_num";

    public static final String captchaKey = "captcha";

    public static final String responseKey = "response";

    public static final String pubDataInfoKey = "pubDataInfo";

    public static final String pubBankListInfoKey = "pubBankListInfo";

    public static final String pubPhonePriceListInfoKey = "pubPhonePriceListInfo";

    public static final String pubAdListInfoKey = "pubAdListInfo";

    public static final String pubAvailableListInfoKey = "pubAvaiableListInfo";

    public static final String loginAction = "login";

    public static final String signInAction = "signIn";

    public static final String cancelAction = "cancelss";

    public static final String receiptAction = "receipt";

    public static final String revokeAcquirerAction = "revokeAcquirer";

    public static final String tradeDetailInfoKey = "tradeDetailInfo";

    public static final String payBankManagerListInfoKey = "payBankManagerListInfo";

    public static final String revenueListInfoKey = "revenueListInfo";

    public static final String payoutListInfoKey = "payoutListInfo";

    public static final String settlementListInfoKey = "settlementListInfo";

    public static final String balanceCheckInfoKey = "banlanceCheckInfo";

    public static final String emptyString = "";

    /**
     * These codes are Strings, not ints, so any check against them compares text. For example,
     * "05" or " 5" would not match codeFive.
     */
    public static final String codeZero = "0";

    public static final String codeOne = "1";

    public static final String codeTwo = "2";

    public static final String codeThree = "3";

    public static final String codeFive = "5";

    public static final String codeThirty = "30";

    public static final String codeThirtyOne = "31";

    public static final String trueText = "true";

    /**
     * Half-second delay in milliseconds.
     */
    public static final int halfSecondMillis = 500;
    /**
     * Result codes sit in the positive 1000 range, apart from the negative error codes below, so
     * one int can carry either kind without the ranges clashing.
     */
    public static final int resultSuccess = 1000;
    public static final int resultRetry = 1001;
    public static final int resultTimeout = 1002;
    public static final int resultNoNetwork = 1010;

    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    public static final String testNumberSevens = "7777777777";
    public static final String testNumberEights = "8888888888";
    public static final String testNumberNines = "9999999999";
    /**
     * At tickIntervalMillis of 1000, this 61000 ms span covers 61 one-second intervals.
     */
    public static final long smsTimeoutMillis = 61000;

    public static final long tickIntervalMillis = 1000;

    /**
     * Error codes are all negative and run from -99 to -108. The value -102 is not assigned in
     * this class.
     */
    public static final int errorGeneral = -99;

    public static final int errorInvalidInput = -100;

    public static final int errorNetwork = -101;

    public static final int errorSignature = -103;

    public static final int errorAuth = -104;

    public static final String loginExceptionKey = "LOGIN_EXCEPTION";

    public static final int errorSession = -105;

    public static final int errorVersion = -106;

    public static final int errorFormat = -107;

    public static final int errorLimit = -108;

    public static final String payboxFileNameKey = "paybox_file_name";

    public static final String guideBoxKey = "guide_box";
    public static final String guideLoginKey = "guide_login";
    public static final String guideBuyKey = "guide_buy";
    public static final String guidePayKey = "guide_pay";
    public static final String guideSettleKey = "guide_settle";
    public static final String guideTransferKey = "guide_transfer";
    public static final String testPwdKey = "test_pwd";
    public static final String showPwdKey = "show_pwd";

    public static final String imageNameKey = "image_name";
    public static final String welcomePath = "welcome/";
    public static final String homeBgPath = "homebg/";
    /**
     * This is evaluated once at class initialization from the external storage root, so it ends
     * with a separator and later files can be appended directly. Storage-root changes after that
     * point are not reflected here.
     */
    public static final String imageDirPath = Environment.getExternalStorageDirectory() + File.separator + "merchantapp" + File.separator + "img" + File.separator;
    /**
     * Same folder as imageDirPath, but without the external storage root and without a trailing
     * separator.
     */
    public static final String imageRelativePath = "merchantapp" + File.separator + "img";

    public static final String loginPageKey = "login_page";

    /**
     * Holds the same text as loginPageKey, so the two match the same entry wherever keys are
     * compared by value.
     */
    public static final String loginPageKeyAlt = "login_page";

    /**
     * Only the array reference is final. Any caller can still reassign its ten elements, and that
     * change would be seen by every user of this class.
     */
    public static final String[] buyTypeCodes = new String[]{"BuyIB", "BuyZFTP", "BuySign", "BuyRI", "BuyBI", "BuyPw", "BuyRL", "BuyOQ", "BuyOP", "BuyBS"};

    public static final boolean enabledFlag = true;

    /**
     * Not final, so it can be replaced at run time. Paths are appended with no leading slash, so
     * this value must end in '/': a base ending in '/' plus "client/base/login.html" gives exactly
     * one slash between them. Without the trailing '/', the path would run straight into the last
     * segment of the base.
     */
    public static String baseUrl = "https://m.merchantapp.example/";

    /**
     * Feeds only uploadFolderUrl, so file uploads can be served from a different host than the
     * other endpoints.
     */
    public static String fileBaseUrl = "https://m.merchantapp.example/";

    /**
     * Static initializers run in textual order, so every derived address must stay below baseUrl
     * and fileBaseUrl to see their starting values.
     */
    public static String uploadUrl = baseUrl + "servlet/upload";

    public static String icCardUrl = baseUrl + "client/biz/ic.html";

    /**
     * The only field derived from fileBaseUrl rather than baseUrl.
     */
    public static String uploadFolderUrl = fileBaseUrl + "upload/";

    public static String revenueDetailUrl = baseUrl + "client/query/revenueDetail.html";

    public static String revokeTradeUrl = baseUrl + "client/biz/revokeTrade.html";

    public static String receiptUrl = baseUrl + "client/biz/receipt.html";

    public static String queryBalanceUrl = baseUrl + "client/biz/queryBalance.html";

    public static String mobileRechargeUrl = baseUrl + "client/biz/mobileRecharge.html";

    public static String verifyIdentityUrl = baseUrl + "client/base/verifyIdentity.html";

    public static String userInfoUrl = baseUrl + "client/base/userInfo.html";

    public static String sendSmsUrl = baseUrl + "client/base/sendSms.html";

    public static String setPayPwdUrl = baseUrl + "client/base/setPayPwd.html";

    public static String quickPaySmsUrl = baseUrl + "client/base/quickPaySms.html";

    public static String openQuickPayUrl = baseUrl + "client/base/openQuickPay.html";

    public static String revenueUrl = baseUrl + "client/query/revenue.html";

    public static String payoutUrl = baseUrl + "client/query/payout.html";

    public static String payoutDetailUrl = baseUrl + "client/query/payoutDetail.html";

    public static String quickPayBankDetailUrl = baseUrl + "client/base/quickPayBankDetail.html";

    public static String quickPayBankManagerUrl = baseUrl + "client/base/quickPayBankManager.html";

    /**
     * Shared reference-data endpoint. Its replies are presumably stored under the pub* keys above,
     * but the code here does not link them.
     */
    public static String pubDataUrl = baseUrl + "client/query/pubData.html";

    public static String regSmsCheckUrl = baseUrl + "client/base/regSmsCheck.html";

    public static String isUserExistUrl = baseUrl + "client/base/isUserExist.html";

    public static String signInUrl = baseUrl + "client/biz/signIn.html";

    public static String modifyPayPwdUrl = baseUrl + "client/base/modifyPayPwd.html";

    public static String cardReaderBindMobileUrl = baseUrl + "client/base/cardReaderBindMobile.html";

    public static String findPwdUrl = baseUrl + "client/base/findPwd.html";

    public static String resetLoginPwdUrl = baseUrl + "client/base/resetLoginPwd.html";

    public static String findPayPwdUrl = baseUrl + "client/base/findPayPwd.html";

    public static String resetPayPwdUrl = baseUrl + "client/base/resetPayPwd.html";

    public static String clientBindMobileUrl = baseUrl + "client/base/clientBindMobile.html";

    public static String modifyLoginPwdUrl = baseUrl + "client/base/modifyLoginPwd.html";

    public static String settlementUrl = baseUrl + "client/query/settlement.html";

    public static String sendVoucherUrl = baseUrl + "client/biz/sendVoucher.html";

    public static String userAccountAgreementUrl = baseUrl + "client/agree/userAccount.html";

    public static String equipmentUseAgreementUrl = baseUrl + "client/agree/equipmentUse.html";

    public static String payBusinessAgreementUrl = baseUrl + "client/agree/payBusiness.html";

    public static String returnAndChangeAgreementUrl = baseUrl + "client/agree/returnAndChange.html";

    public static String loginUrl = baseUrl + "client/base/login.html";

    public static String regUrl = baseUrl + "client/base/reg.html";

    public static String quickPayBankUnboundUrl = baseUrl + "client/base/quickPayBankUnbound.html";

    public static String quickPayBankEditUrl = baseUrl + "client/base/quickPayBankEdit.html";

    /**
     * Last derived address. A new endpoint added to this list must also be added to rebuildUrls,
     * or it will keep the startup base after a base change.
     */
    public static String logoutUrl = baseUrl + "client/base/logout.html";

    /**
     * 按当前的baseUrl和fileBaseUrl重新生成各接口地址
     */
    public static void rebuildUrls() {
        // Each assignment repeats its field's initializer with the current base values. Because
        // the fields are plain statics, readers see the new addresses once this method has run.
        uploadUrl = baseUrl + "servlet/upload";

        icCardUrl = baseUrl + "client/biz/ic.html";

        // The only line here that uses fileBaseUrl. Changing fileBaseUrl alone still needs this
        // method to run.
        uploadFolderUrl = fileBaseUrl + "upload/";

        revenueDetailUrl = baseUrl + "client/query/revenueDetail.html";

        revokeTradeUrl = baseUrl + "client/biz/revokeTrade.html";

        receiptUrl = baseUrl + "client/biz/receipt.html";

        queryBalanceUrl = baseUrl + "client/biz/queryBalance.html";

        mobileRechargeUrl = baseUrl + "client/biz/mobileRecharge.html";

        verifyIdentityUrl = baseUrl + "client/base/verifyIdentity.html";

        userInfoUrl = baseUrl + "client/base/userInfo.html";

        sendSmsUrl = baseUrl + "client/base/sendSms.html";

        setPayPwdUrl = baseUrl + "client/base/setPayPwd.html";

        quickPaySmsUrl = baseUrl + "client/base/quickPaySms.html";

        openQuickPayUrl = baseUrl + "client/base/openQuickPay.html";

        revenueUrl = baseUrl + "client/query/revenue.html";

        payoutUrl = baseUrl + "client/query/payout.html";

        payoutDetailUrl = baseUrl + "client/query/payoutDetail.html";

        quickPayBankDetailUrl = baseUrl + "client/base/quickPayBankDetail.html";

        quickPayBankManagerUrl = baseUrl + "client/base/quickPayBankManager.html";

        pubDataUrl = baseUrl + "client/query/pubData.html";

        regSmsCheckUrl = baseUrl + "client/base/regSmsCheck.html";

        isUserExistUrl = baseUrl + "client/base/isUserExist.html";

        signInUrl = baseUrl + "client/biz/signIn.html";

        modifyPayPwdUrl = baseUrl + "client/base/modifyPayPwd.html";

        cardReaderBindMobileUrl = baseUrl + "client/base/cardReaderBindMobile.html";

        findPwdUrl = baseUrl + "client/base/findPwd.html";

        resetLoginPwdUrl = baseUrl + "client/base/resetLoginPwd.html";

        findPayPwdUrl = baseUrl + "client/base/findPayPwd.html";

        resetPayPwdUrl = baseUrl + "client/base/resetPayPwd.html";

        clientBindMobileUrl = baseUrl + "client/base/clientBindMobile.html";

        modifyLoginPwdUrl = baseUrl + "client/base/modifyLoginPwd.html";

        settlementUrl = baseUrl + "client/query/settlement.html";

        sendVoucherUrl = baseUrl + "client/biz/sendVoucher.html";

        userAccountAgreementUrl = baseUrl + "client/agree/userAccount.html";

        equipmentUseAgreementUrl = baseUrl + "client/agree/equipmentUse.html";

        payBusinessAgreementUrl = baseUrl + "client/agree/payBusiness.html";

        returnAndChangeAgreementUrl = baseUrl + "client/agree/returnAndChange.html";

        loginUrl = baseUrl + "client/base/login.html";

        regUrl = baseUrl + "client/base/reg.html";

        quickPayBankUnboundUrl = baseUrl + "client/base/quickPayBankUnbound.html";

        quickPayBankEditUrl = baseUrl + "client/base/quickPayBankEdit.html";

        // This ends the rebuilt list, which must mirror the field declarations one for one. A
        // field missing here would silently keep the old base.
        logoutUrl = baseUrl + "client/base/logout.html";
    }
}
