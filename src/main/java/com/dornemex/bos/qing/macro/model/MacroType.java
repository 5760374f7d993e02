/*
 * Macro kinds SQL, FORMULA and ENTITY, stored as positions 0, 1 and 2, or restored from that index
 * or from the exact name.
 */
package com.dornemex.bos.qing.macro.model;

public enum MacroType {

  SQL, FORMULA, ENTITY;
  
  public int toPersistent(){
    return ordinal();
  }
  
  public static MacroType fromPersistent(int i){
    return values()[i];
  }
  
  public static MacroType fromPersistent(String type){
    return Enum.valueOf(MacroType.class, type);
  }
  
}
