package com.brirovio.android.beauty.share;

public enum SharePlatform {
    /*空*/NONE,
    /*新浪微博授权*/SINA_WEIBO,
    /*腾讯微博授权*/ QQ_WEIBO,
    /*Qzone空间*/QZONE,
    /*QQ朋友*/QQ,
    WECHAT,
    /*微信好友*/WECHAT_FRIENDS,
    OTHER
}
