package com.gartetix.cloudstorage.options.poi;

/**
 * 云存储服务 - POI - 上传POI
 *
 */
public class UploadPoi {

}
