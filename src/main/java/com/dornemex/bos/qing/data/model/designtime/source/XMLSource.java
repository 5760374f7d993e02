/*
 * Marks a file source as an XML file, adding no members.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

public class XMLSource extends FileSource {
}
