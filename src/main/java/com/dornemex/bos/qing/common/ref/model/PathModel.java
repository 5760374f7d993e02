package com.dornemex.bos.qing.common.ref.model;

/**
 * The path of a referenced target. Its JSON is stored and compared as text, so the field order
 * must not change.
 */
public class PathModel {

    private String nameSpace;
    private String groupName;
    private String name;

    /** The bare name space, such as "user". */
    public String getNameSpace() {
        return nameSpace;
    }

    /** Takes the name space with or without its signs: "$user$" and "user" both give "user". */
    public void setNameSpace(String nameSpace) {
        if (nameSpace != null && nameSpace.length() > 1 && nameSpace.startsWith("$") && nameSpace.endsWith("$")) {
            nameSpace = nameSpace.substring(1, nameSpace.length() - 1);
        }
        this.nameSpace = nameSpace;
    }

    /** The name space as persisted, such as "$user$". */
    public String getNameSpaceWithSign() {
        return "$" + nameSpace + "$";
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
