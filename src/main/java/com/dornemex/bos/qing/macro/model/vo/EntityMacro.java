/*
 * View object of an entity macro, holding the entity path, the chosen property names and, when
 * loaded, property objects that supply display aliases. toEntityMacroPO produces the persistent
 * record with the names joined by commas, and convertToExportMacro builds the export form, taking
 * the entity number from the third path segment and pairing each selected name with an alias.
 * Entity number, missing property names and master app id are only stored and returned here; the
 * export uses the full name but reads the number from the path, not from the field.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.imexport.model.resource.ExportEntityMacro;
import com.dornemex.bos.qing.imexport.model.resource.ExportEntityProperty;
import com.dornemex.bos.qing.imexport.model.resource.ExportMacro;
import com.dornemex.bos.qing.macro.model.po.EntityMacroPO;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityMacro extends Macro {

    /**
     * Separator between entity path segments: the character with code 1, not a printable
     * character.
     */
    private static final char SPLIT_CHAR = 1;

    /**
     * Property objects used only to look up aliases during export; names with no matching object
     * still export.
     */
    private List<EntityProperty> selectedProperties;

    /**
     * Names of the chosen properties; their order becomes the order of the exported properties.
     */
    private String[] selectedPropertyNames;

    private String entityPath;

    private String entityFullName;

    private List<String> notExistPropertyNames;

    private String masterAppId;

    private String entityNumber;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String[] getSelectedPropertyNames() {
        return selectedPropertyNames;
    }

    public void setSelectedPropertyNames(String[] selectedPropertyNames) {
        this.selectedPropertyNames = selectedPropertyNames;
    }

    public String getEntityPath() {
        return entityPath;
    }

    public void setEntityPath(String entityPath) {
        this.entityPath = entityPath;
    }

    public String getEntityFullName() {
        return entityFullName;
    }

    public void setEntityFullName(String entityFullName) {
        this.entityFullName = entityFullName;
    }

    public List<String> getNotExistPropertyNames() {
        return notExistPropertyNames;
    }

    public void setNotExistPropertyNames(List<String> notExistPropertyNames) {
        this.notExistPropertyNames = notExistPropertyNames;
    }

    public List<EntityProperty> getSelectedProperties() {
        return selectedProperties;
    }

    public void setSelectedProperties(List<EntityProperty> selectedProperties) {
        this.selectedProperties = selectedProperties;
    }

    public String getMasterAppId() {
        return masterAppId;
    }

    public void setMasterAppId(String masterAppId) {
        this.masterAppId = masterAppId;
    }

    public EntityMacroPO toEntityMacroPO() throws IOException {
        EntityMacroPO entityMacroPO = new EntityMacroPO();
        entityMacroPO.setFid(getFid());
        entityMacroPO.setCreatorId(getCreatorId());
        entityMacroPO.setName(this.getName());
        entityMacroPO.setDesc(this.getDesc());
        entityMacroPO.setType(this.getType());
        entityMacroPO.setMultiValued(isMultiValued());
        
        // A null or empty array leaves properties unset on the record.
        if(this.selectedPropertyNames != null && this.selectedPropertyNames.length>0){
            entityMacroPO.setProperties(StringUtils.join(this.selectedPropertyNames, ','));
        }

        entityMacroPO.setEntityPath(getEntityPath());

        return entityMacroPO;
    }

    @Override
    protected ExportMacro convertToExportMacro(){
        ExportEntityMacro exportMacro = new ExportEntityMacro();
        exportMacro.setEntityPath(getEntityPath());
        // E.g. a path whose segments are A, B and C, separated by the code-1 character, sets
        // entity number C; any other segment count leaves it unset.
        String[] paths = StringUtils.split(getEntityPath(), SPLIT_CHAR);
        if(paths != null && paths.length == 3){
            exportMacro.setEntityNumber(paths[2]);
        }
        exportMacro.setEntityFullName(getEntityFullName());

        String[] selectedPropertyNames = getSelectedPropertyNames();
        // Null names mean zero properties, so the export gets an empty list.
        int len = selectedPropertyNames == null ? 0 : getSelectedPropertyNames().length;
        List<ExportEntityProperty> exportProps = new ArrayList<ExportEntityProperty>(len);
        Map<String, String> propertyAlias = new HashMap<String, String>(len);
        // Build a name-to-alias lookup; a later property with the same name overwrites an earlier
        // alias.
        if(CollectionUtils.isNotEmpty(getSelectedProperties())){
            for (EntityProperty property : getSelectedProperties()) {
                propertyAlias.put(property.getName(), property.getAlias());
            }
        }
        for (int i = 0; i < len; i++) {
            ExportEntityProperty exportProp = new ExportEntityProperty();
            exportProp.setName(selectedPropertyNames[i]);
            // A name with no matching property, or whose alias is null, uses the name itself; e.g.
            // name amount with no property exports alias amount.
            String alias = propertyAlias.get(selectedPropertyNames[i]);
            if(alias == null){
                alias = selectedPropertyNames[i];
            }
            exportProp.setAlias(alias);
            exportProps.add(exportProp);
        }
        exportMacro.setSelectedPropertyNames(exportProps);

        return exportMacro;
    }
}
