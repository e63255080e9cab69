package com.sellalia.common.bean;

import java.util.List;

/**
 * 视频列表 (Gson): the videos the video list address returns.
 */
public class VideoItem {
    public List<DataBean> data;

    public static class DataBean {
        public String id;
        public String title;
        public String cover;
        public String readcnt;
        public int ispaid;
    }
}
