/*
 * Names the two scenes, workbench and analysis, as lowercase constants.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

public enum SceneType {
    workbench,
    analysis,
}
