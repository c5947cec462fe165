package com.brirovio.android.beauty.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.android.sdk.lib.util.JsonUtils;

import org.junit.Test;

/**
 * The answers of the server, as the screens of each job read them.
 */
public class ResultJsonTest {

    private static String json(String text) {
        return text.replace('\'', '"');
    }

    @Test
    public void mainResultOfEachJobReadsIntoItsClass() {
        GiftListResult gifts = JsonUtils.fromJson(json("{'code':1,'data':{"
                + "'categories':[{'_id':1,'name':'热门'}],"
                + "'gifts':[{'_id':3,'name':'玫瑰','category_id':1,'coin_price':100,'pic_url':'http://127.0.0.1/g/3.png','order':2,'star':true}]}}"),
                GiftListResult.class);
        assertTrue(gifts.isSuccess());
        assertEquals("热门", gifts.getData().getCategoryList().get(0).getName());
        GiftListResult.Gift rose = gifts.getData().getGiftList().get(0);
        assertEquals(3L, rose.getId());
        assertEquals(1L, rose.getCategoryId());
        assertEquals(100L, rose.getCoinPrice());
        assertTrue(rose.isStar());
        BagGift bagGift = new BagGift(rose);
        bagGift.setNum(5L);
        assertEquals(500L, bagGift.getNum() * bagGift.getCoinPrice());

        MountListResult mounts = JsonUtils.fromJson(json("{'code':1,'data':["
                + "{'_id':7,'name':'跑车','coin_price':30000,'pic_url':'http://127.0.0.1/m/7.png','vip':true,'effective_time':30}]}"),
                MountListResult.class);
        MountListResult.MountItem car = mounts.getDataList().get(0);
        assertEquals(7L, car.getId());
        assertEquals(30000L, car.getPrice());
        assertTrue(car.isVipMount());

        FamilyListResult families = JsonUtils.fromJson(json("{'code':1,'count':12,'data':["
                + "{'_id':1,'family_name':'星光家族','badge_name':'星光','family_pic':'p','leader_name':'小美',"
                + "'member_count':30,'star_count':4,'topic_count':9}]}"), FamilyListResult.class);
        assertEquals(12, families.getCount());
        FamilyListResult.Data family = families.getDataList().get(0);
        assertEquals("星光家族", family.getFamilyName());
        assertEquals("小美", family.getLeaderName());
        assertEquals(30, family.getMemberCount());

        StarPhotoListResult photos = JsonUtils.fromJson(json("{'code':1,'count':31,'data':["
                + "{'_id':'p1','title':'春','pic_url':'u','thumbnail':'t','short_url':'s','praise':8,'timestamp':1386000000000}]}"),
                StarPhotoListResult.class);
        assertEquals("p1", photos.getDataList().get(0).getId());
        assertEquals(8, photos.getDataList().get(0).getPraise());

        SignListResult signs = JsonUtils.fromJson(json("{'code':1,'data':[{'_id':'20131201_1001','timestamp':1}],"
                + "'award':[{'type':3,'day':3,'count':200}]}"), SignListResult.class);
        assertEquals("20131201_1001", signs.getDataList().get(0).getId());
        assertEquals(3, signs.getAward().get(0).getType());

        MissionListResult missions = JsonUtils.fromJson(json("{'code':1,'data':{"
                + "'all_mission':[{'_id':'m1','title':'首次充值','coin_count':500}],'complete_mission':{'m1':1}}}"),
                MissionListResult.class);
        assertEquals(500L, missions.getData().getMissions().get(0).getCoin());
        assertEquals(Integer.valueOf(1), missions.getData().getCompletedMission().get("m1"));

        NoticeListResult notices = JsonUtils.fromJson(json("{'code':1,'data':["
                + "{'_id':'n1','title':'维护','content':'今晚维护','timestamp':5,'read':false}]}"), NoticeListResult.class);
        NoticeListResult.Data notice = notices.getDataList().get(0);
        assertFalse(notice.isAlreadyRead());
        notice.markReaded();
        assertTrue(notice.isAlreadyRead());

        RecommendAppListResult apps = JsonUtils.fromJson(json("{'code':1,'extra':{'all_page':3},"
                + "'data':[{'adid':4,'name':'应用','package_name':'a.b','download_url':'d'}]}"), RecommendAppListResult.class);
        assertEquals(3, apps.getExtra().getAllPage());
        assertEquals("a.b", apps.getDataList().get(0).getPackageName());

        TimeStampResult time = JsonUtils.fromJson(json("{'code':1,'data':'52a0c5d0'}"), TimeStampResult.class);
        assertEquals(1386268112L, Long.parseLong(time.getData(), 16));
    }

    @Test
    public void pageShorterThanPageTimesSizeMeansAllLoaded() {
        MountListResult full = JsonUtils.fromJson(json("{'code':1,'data':[{'_id':1},{'_id':2}]}"), MountListResult.class);
        full.setPage(1);
        full.setSize(2);
        assertFalse(full.isAllDataLoaded());
        full.setSize(3);
        assertTrue(full.isAllDataLoaded());
    }
}
