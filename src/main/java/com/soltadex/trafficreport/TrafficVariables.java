/*
 * Mutable holder for one report. It holds the ids and texts, a status code, the like and unlike
 * counts, the position both as lat and lng and as a ParseGeoPoint, and the local like and unlike
 * flags. The setters do not keep lat/lng and geoPoint in step with each other.
 */
package com.soltadex.trafficreport;

import com.parse.ParseGeoPoint;

/**
 * One traffic report, as fetched from Parse and kept in the local tbl_Traffic table.
 */
public class TrafficVariables {
    /**
     * Fields that are never set stay null or 0. A report built with only an id, as one test adds
     * to the list, therefore has null texts.
     */
    private String tf_id, to, desp, time;
    /**
     * In the tests, status runs from 0 to 3. Status 3 is labelled "Little traffic", and the other
     * codes carry the labels Clear, Little clear and Traffic.
     */
    private int status, like_count, unlike_count;
    private double lat, lng;
    /**
     * like is true when GetAll_Data finds the stored like status for the report is 1, as the
     * database tests show.
     */
    private boolean like, unlike;
    /**
     * The position as sent to and read from Parse. The tests insert local rows with only this
     * field set and still read lat and lng back from them.
     */
    private ParseGeoPoint geoPoint;

    public String getTf_id() {
        return tf_id;
    }

    public void setTf_id(String tf_id) {
        this.tf_id = tf_id;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesp() {
        return desp;
    }

    public void setDesp(String desp) {
        this.desp = desp;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public int getUnlike_count() {
        return unlike_count;
    }

    public void setUnlike_count(int unlike_count) {
        this.unlike_count = unlike_count;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isUnlike() {
        return unlike;
    }

    public void setUnlike(boolean unlike) {
        this.unlike = unlike;
    }

    public ParseGeoPoint getGeoPoint() {
        return geoPoint;
    }

    public void setGeoPoint(ParseGeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }
}
