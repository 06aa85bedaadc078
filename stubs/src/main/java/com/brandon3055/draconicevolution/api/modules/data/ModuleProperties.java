// Stand-in for Draconic Evolution's ModuleProperties (dgmodules stubs).
package com.brandon3055.draconicevolution.api.modules.data;

import com.brandon3055.brandonscore.api.TechLevel;
import com.brandon3055.draconicevolution.api.modules.Module;

import java.util.function.Function;

public class ModuleProperties<T> {
    private final TechLevel techLevel;
    private final int width, height;
    private final Function<Module<T>, T> dataFactory;

    public ModuleProperties(TechLevel techLevel, int width, int height, Function<Module<T>, T> dataFactory) {
        this.techLevel = techLevel;
        this.width = width;
        this.height = height;
        this.dataFactory = dataFactory;
    }

    public TechLevel getTechLevel() { return techLevel; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public T getData(Module<T> module) { return dataFactory.apply(module); }
}
