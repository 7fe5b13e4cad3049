/*
 * Looks up ConfigData entries by config type or by editor over a fixed array, building each
 * HashMap on first lookup. When two entries share a type or an editor, the later one in the array
 * is the one found.
 */
package ch.torsatec.mdc.provider.tasks;

import java.util.HashMap;
import java.util.Map;

import net.welvobex.base.codes.ConfigEditor;

public class ConfigSet {

    private final ConfigData[] configs;

    private Map<ConfigEditor, ConfigData> editorMap;
    private volatile Map<String, ConfigData> typeMap;

    public ConfigSet(ConfigData... cfgs) {
        this.configs = cfgs;
    }

    public ConfigData getWithType(final String cfgType) {
        if (typeMap == null)
            buildTypeMap();
        return typeMap.get(cfgType);
    }

    public ConfigData getWithEditor(final ConfigEditor cfgEditor) {
        if (editorMap == null)
            buildEditorMap();
        return editorMap.get(cfgEditor);
    }

    /**
     * The type map is filled in a local map and only then assigned to the volatile field, so a
     * reader sees either null or the complete map.
     */
    private synchronized void buildTypeMap() {
        Map<String, ConfigData> map = new HashMap<String, ConfigData>();
        for (ConfigData cd : configs) {
            map.put(cd.getConfigType(), cd);
        }
        typeMap = map;
    }

    private synchronized void buildEditorMap() {
        editorMap = new HashMap<ConfigEditor, ConfigData>();
        for (ConfigData cd : configs) {
            editorMap.put(cd.getConfigEditor(), cd);
        }
    }

    public ConfigData[] getAll() {
        return configs;
    }

}
