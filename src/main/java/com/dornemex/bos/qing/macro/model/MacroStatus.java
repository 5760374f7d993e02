/*
 * Outcomes of checking a macro, stored either as the constant's position or as its exact name.
 */
package com.dornemex.bos.qing.macro.model;

public enum MacroStatus {
  
  AVAILABLE, 
  NOT_EXIST, 
  DB_NOT_EXIST, 
  ENTITY_NOT_EXIST, 
  WITHOUT_DB_PERMISSION, 
  WITHOUT_ENTITY_PERMISSION,
  WITHOUT_DB_CENTER_PERMISSION, 
  WITHOUT_SCHEMA_PERMISSION, 
  PROPERTY_ABNORMAL, //部分不存在的实体字段，不算不存在异常
  DB_CENTER_NO_APP_METADATA,
  DB_CENTER_APP_CLOUD_DISABLED,
  DB_CENTER_APP_DISABLED,
  DB_CENTER_NO_APP,
  MACRO_REJECT;
  
  /**
   * The stored value is the position, e.g. AVAILABLE is 0 and MACRO_REJECT is 13, so inserting or
   * reordering constants changes what stored integers mean.
   */
  public int toPersistent(){
    return ordinal();
  }
  
  public static MacroStatus fromPersistent(int i){
    return values()[i];
  }

  public static MacroStatus fromPersistent(String type){
    return Enum.valueOf(MacroStatus.class, type);
  }
  
}
