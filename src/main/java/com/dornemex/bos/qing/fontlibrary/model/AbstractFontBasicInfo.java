/*
 * Declares the accessors a font's basic record exposes: identifier, code, display name and a list
 * of resource files that can be replaced or added to.
 */
package com.dornemex.bos.qing.fontlibrary.model;

import java.util.List;

public interface AbstractFontBasicInfo {

    String getId();

    void setId(String id);

    String getCode();

    void setCode(String code);

    String getDisplayName();

    void setDisplayName(String displayName);

    List<FontResourcePo> getResources();

    void addResource(FontResourcePo resource);

    void setResources(List<FontResourcePo> resources);
}
