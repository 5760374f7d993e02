/*
 * Flat view object that puts a source's fields and its publish fields into one row. Its natural
 * order sorts by a fixed chain of string keys, and values that StringUtils.isEmpty reports as
 * empty sort before any other value.
 */
package com.dornemex.bos.qing.handover.model;

import com.dornemex.bos.qing.util.StringUtils;

public class HandOverVO implements Comparable<HandOverVO>{

    private String sourceId;
    private String sourceName;
    /**
     * Unlike HandOverSource, this field is documented as holding SourceTypeEnum codes, which also
     * makes it the first sort key.
     */
    private String sourceType;//取值见SourceTypeEnum
    private String sourcePathName;
    private String sourcePathId;
    private String sourceCreatorId;
    private String sourceCreatorName;
    private String pubSourceType;
    private String pubId;
    private String pubName;
    private String pubType;
    private String pubPath;
    private String pubPathName;
    /**
     * A String here, while HandOverPublish stores the same concept as an int.
     */
    private String publishToType;


    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourcePathName() {
        return sourcePathName;
    }

    public void setSourcePathName(String sourcePathName) {
        this.sourcePathName = sourcePathName;
    }

    public String getSourcePathId() {
        return sourcePathId;
    }

    public void setSourcePathId(String sourcePathId) {
        this.sourcePathId = sourcePathId;
    }

    public String getSourceCreatorId() {
        return sourceCreatorId;
    }

    public void setSourceCreatorId(String sourceCreatorId) {
        this.sourceCreatorId = sourceCreatorId;
    }

    public String getSourceCreatorName() {
        return sourceCreatorName;
    }

    public void setSourceCreatorName(String sourceCreatorName) {
        this.sourceCreatorName = sourceCreatorName;
    }

    public String getPubSourceType() {
        return pubSourceType;
    }

    public void setPubSourceType(String pubSourceType) {
        this.pubSourceType = pubSourceType;
    }

    public String getPubName() {
        return pubName;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public String getPubType() {
        return pubType;
    }

    public void setPubType(String pubType) {
        this.pubType = pubType;
    }

    public String getPubPath() {
        return pubPath;
    }

    public void setPubPath(String pubPath) {
        this.pubPath = pubPath;
    }

    public String getPublishToType() {
        return publishToType;
    }

    public void setPublishToType(String publishToType) {
        this.publishToType = publishToType;
    }

    public String getPubPathName() {
        return pubPathName;
    }

    public void setPubPathName(String pubPathName) {
        this.pubPathName = pubPathName;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    /**
     * Orders by sourceType, then sourceId, sourceName, pubType, pubPathName and pubName, and moves
     * to the next key only on a tie. The path ids, creator fields, pubSourceType, pubId, pubPath
     * and publishToType never take part, so rows that differ only in those fields compare as 0.
     * Example: type "0" against "1" returns a negative value before the ids are read.
     */
    @Override
    public int compareTo(HandOverVO o) {
        // Type codes compare as strings, so single-digit codes such as "0" and "5" order as their
        // numbers do, but a two-digit code such as "10" would sort before "2".
        int sort = compareString(getSourceType(), o.getSourceType());
        if (sort == 0) {
            sort = compareString(getSourceId(), o.getSourceId());
            if (sort == 0) {
                sort = compareString(getSourceName(), o.getSourceName());
                if (sort == 0) {
                    sort = compareString(getPubType(), o.getPubType());
                    if (sort == 0) {
                        sort = compareString(getPubPathName(), o.getPubPathName());
                        if (sort == 0) {
                            sort = compareString(getPubName(), o.getPubName());
                        }
                    }
                }
            }
        }

        // Only the sign of this value is meaningful; its size comes from String.compareTo.
        return sort;

    }
    /**
     * A value that StringUtils.isEmpty reports as empty ties with another such value and sorts
     * before any other value. Example: "" against "a" gives -1, and "a" against "" gives 1.
     */
    private int compareString(String str1, String str2){
        boolean str1Empty = StringUtils.isEmpty(str1);
        boolean str2Empty = StringUtils.isEmpty(str2);

        if (str1Empty && str2Empty) {
            return 0;
        }

        if (str1Empty) {
            return -1;
        }

        if (str2Empty) {
            return 1;
        }

        // Reached only when both values are non-empty. The comparison is case-sensitive and goes
        // by UTF-16 code units, so "B" sorts before "a", and "a" against "c" gives -2 rather than
        // -1.
        return str1.compareTo(str2);
    }
}
