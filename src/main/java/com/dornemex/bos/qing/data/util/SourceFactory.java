/*
 * Builds design-time source models from XML elements or JSON strings by dispatching on the source
 * kind. A static EnumMap ties each SourceType to an ISourceCreator. For XML, the creator for the
 * element's "type" attribute makes an empty instance, which then fills itself through fromXml. For
 * JSON, a shared CustomJsonParser sends AbstractSource to SourceJsonDecoder. That decoder asks
 * each creator in turn and keeps the first non-null result, so each creator must claim only JSON
 * carrying its own discriminating attribute. regist and registBizMetaSource let business systems
 * add or replace entries in both static maps.
 */
package com.dornemex.bos.qing.data.util;

import com.dornemex.bos.qing.common.xml.IXmlElement;
import com.dornemex.bos.qing.data.exception.ModelParseException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.SourceType;
import com.dornemex.bos.qing.data.model.designtime.source.AbstractBizMetaSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.designtime.source.ExcelSource;
import com.dornemex.bos.qing.data.model.designtime.source.FileSavableDBSource;
import com.dornemex.bos.qing.data.model.designtime.source.OpenAPISource;
import com.dornemex.bos.qing.data.model.designtime.source.TextSource;
import com.dornemex.bos.qing.data.model.designtime.source.XMLSource;
import com.dornemex.bos.qing.data.model.designtime.source.authmodel.AbstractAuthModel;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Source工厂
 */
public class SourceFactory{
    private SourceFactory(){}
    
    /**具体业务系统Source的扩展*/
    private static Map<String, Class<? extends AbstractBizMetaSource>> bizMetaSourceImpMap = new HashMap<String, Class<? extends AbstractBizMetaSource>>();
    
    /**
     * EnumMap iterates in SourceType declaration order, not insertion order, so JSON decoding
     * tries the creators in enum order; there is one creator per type.
     */
    private static EnumMap<SourceType, ISourceCreator> map = new EnumMap<SourceType, SourceFactory.ISourceCreator>(SourceType.class);
    
    /**
     * One parser instance is shared by every decode call here, with its custom decoders installed
     * once in the static block below.
     */
    private static JsonUtil.CustomJsonParser customJsonParser = new JsonUtil.CustomJsonParser();
    static{
        map.put(SourceType.DB, new DBSourceCreator());
        map.put(SourceType.File, new FileSourceCreator());
        map.put(SourceType.OPENAPI, new OpenAPISourceCreator());
        map.put(SourceType.BizMeta, new BizMetaSourceCreator());
        
        // Routes decoding of AbstractSource with this parser to SourceJsonDecoder, which picks the
        // concrete subclass; AbstractAuthModel gets its own decoder the same way.
        customJsonParser.addCustomDecoder(AbstractSource.class, new SourceJsonDecoder());
        customJsonParser.addCustomDecoder(AbstractAuthModel.class, new AbstractAuthModel.AuthModelJsonDecoder());
    }
    
    /**
     * createSource must return an unfilled instance, or null, because instanceFromXml calls
     * fromXml on it afterwards; instanceFromJson must return null for JSON of another kind so the
     * decoder moves on to the next creator.
     */
    public interface ISourceCreator{
        public abstract AbstractSource createSource(IXmlElement node)throws ModelParseException;
        
        public abstract AbstractSource instanceFromJson(JsonUtil.AbstractJsonDecoder.Json json, SourceJsonDecoder jsonDecoder);
    }
    
    private static class OpenAPISourceCreator implements ISourceCreator {
        @Override
        public AbstractSource createSource(IXmlElement node)throws ModelParseException {
            return new OpenAPISource();
        }

        @Override
        public AbstractSource instanceFromJson(JsonUtil.AbstractJsonDecoder.Json json, SourceJsonDecoder jsonDecoder) {
            // The presence of openAPIType alone marks the JSON as an OpenAPI source; its value is
            // not checked.
            if(json.hasAttr("openAPIType")){
                return jsonDecoder.fromJson2(json, OpenAPISource.class);
            }
            return null;
        }
    }
    
    private static class DBSourceCreator implements ISourceCreator {
        @Override
        public AbstractSource createSource(IXmlElement node)throws ModelParseException {
            String dbType = node.getAttribute("dbType");
            // Only SQLITE and ACCESS give a file-savable source; any other value, including a
            // missing attribute (null), gives a plain DBSource.
            if("SQLITE".equals(dbType) 
                    || "ACCESS".equals(dbType)){
                return new FileSavableDBSource();
            }
            return new DBSource();
        }

        @Override
        public AbstractSource instanceFromJson(JsonUtil.AbstractJsonDecoder.Json json, SourceJsonDecoder jsonDecoder) {
            // JSON without dbType is left for other creators by returning null.
            if(json.hasAttr("dbType")){
                String dbType = json.getAttrValue("dbType");
                if("SQLITE".equals(dbType) 
                        || "ACCESS".equals(dbType)){
                    return jsonDecoder.fromJson2(json, FileSavableDBSource.class);
                }
                return jsonDecoder.fromJson2(json, DBSource.class);
            }
            return null;
        }
    }
    
    private static class FileSourceCreator implements ISourceCreator {

        @Override
        public AbstractSource createSource(IXmlElement node)throws ModelParseException {
            String fileType = node.getAttribute("fileType");
            if("EXCEL".equals(fileType)){
                return new ExcelSource();
            }else if("XML".equals(fileType)){
                return new XMLSource();
            } else {
                return new TextSource();
            }
        }

        @Override
        public AbstractSource instanceFromJson(JsonUtil.AbstractJsonDecoder.Json json, SourceJsonDecoder jsonDecoder) {
            if(json.hasAttr("fileType")){
                // EXCEL and XML pick their own classes, and every other fileType value falls back
                // to TextSource, matching createSource.
                if(json.getAttrValue("fileType").equals("EXCEL")){
                    return jsonDecoder.fromJson2(json, ExcelSource.class);
                }else if(json.getAttrValue("fileType").equals("XML")){
                    return jsonDecoder.fromJson2(json, XMLSource.class);
                }else{
                    return jsonDecoder.fromJson2(json, TextSource.class);
                }
            }
            return null;
        }
    }
    
    private static class BizMetaSourceCreator implements ISourceCreator{

        @Override
        public AbstractSource createSource(IXmlElement node) throws ModelParseException {
            String bizMetaType = node.getAttribute("bizMetaType");

            // An unregistered bizMetaType yields null here, so instanceFromXml returns null rather
            // than failing.
            Class<? extends AbstractBizMetaSource> clazz = bizMetaSourceImpMap.get(bizMetaType);
            try {
                // newInstance needs an accessible no-arg constructor; any instantiation failure is
                // wrapped in a ModelParseException that names the type.
                return clazz != null ? clazz.newInstance() : null;
            } catch (Exception e) {
                throw new ModelParseException("Unknown BizMetaType:" + bizMetaType, e);
            }
        }

        @Override
        public AbstractSource instanceFromJson(JsonUtil.AbstractJsonDecoder.Json json, SourceJsonDecoder jsonDecoder) {
            if(json.hasAttr("bizMetaType")){
                String bizMetaType = json.getAttrValue("bizMetaType");
                Class<? extends AbstractBizMetaSource> clazz = bizMetaSourceImpMap.get(bizMetaType);
                // An unregistered bizMetaType returns null, so decoding continues with the
                // remaining creators and may end with null.
                if(clazz != null){
                    return jsonDecoder.fromJson2(json, clazz);
                }
            }
            return null;
        }
        
    }
    
    //供业务系统实现的扩展点进行注册
    public static void regist(SourceType sourceType, ISourceCreator sourceCreator){
        // Replaces any existing creator for that type, including a built-in one, and keeps that
        // type's position in the iteration order.
        map.put(sourceType, sourceCreator);
    }
    
    public static void registBizMetaSource(String bizMetaType, Class<? extends AbstractBizMetaSource> bizMetaSourceClass){
        // A later registration under the same bizMetaType replaces the earlier class.
        bizMetaSourceImpMap.put(bizMetaType, bizMetaSourceClass);
    }
    
    /**
     * Uses the same parser, so its custom decoders for AbstractSource and AbstractAuthModel are
     * available while decoding the requested type.
     */
    public static <T> T decodeFromJson(String jsonString, Class<T> clz){
        return (T) JsonUtil.decodeFromString(customJsonParser, jsonString, clz);
    }
    
    public static AbstractSource instanceFromXml(IXmlElement sourceElement) throws ModelParseException{
        String type = sourceElement.getAttribute("type");
        SourceType sourceType = SourceType.fromPersistance(type);
        
        AbstractSource source = null;
        // If fromPersistance gives a type with no registered creator, the method returns null and
        // does not throw.
        ISourceCreator sourceCreator = map.get(sourceType);
        if(sourceCreator != null){
            source = sourceCreator.createSource(sourceElement);
            // A null from the creator (for example, an unknown bizMetaType) skips fromXml and is
            // returned as is.
            if(source != null){
                source.fromXml(sourceElement);
            }
        }
        return source;
    }
    
    public static AbstractSource instancefromJson(String jsonString){
        return (AbstractSource) JsonUtil.decodeFromString(customJsonParser, jsonString, AbstractSource.class);
    }
    
    public static class SourceJsonDecoder extends JsonUtil.AbstractJsonDecoder<AbstractSource>{
        @Override
        protected final AbstractSource decode(JsonUtil.AbstractJsonDecoder.Json json) {
            
            // The first creator that returns non-null wins. JSON carrying both dbType and fileType
            // goes to whichever of DB and File is declared first in SourceType. It returns null if
            // no creator claims the JSON.
            Set<Map.Entry<SourceType, ISourceCreator>> entrySet = map.entrySet();
            for(Map.Entry<SourceType, ISourceCreator> entry : entrySet){
                ISourceCreator sourceCreator = entry.getValue();
                AbstractSource source = sourceCreator.instanceFromJson(json, this);
                if(source != null){
                    return source;
                }
            }
            return null;
        }
        
        /**
         * Lets creators decode into the concrete subclass they chose through this decoder's
         * fromJson.
         */
        public <U extends AbstractSource> AbstractSource fromJson2(JsonUtil.AbstractJsonDecoder.Json json, Class<U> clz){
            return (AbstractSource) this.fromJson(json, clz);
        }
    }
}
