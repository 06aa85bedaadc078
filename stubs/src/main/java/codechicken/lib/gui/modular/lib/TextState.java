// Stand-in for CodeChickenLib's TextState (dgmodules stubs).
package codechicken.lib.gui.modular.lib;

import java.util.function.*;

public interface TextState {
    String getText();
    void setText(String text);

    static TextState create(Supplier<String> getter, Consumer<String> setter) {
        return new TextState() {
            public String getText() { return getter.get(); }
            public void setText(String text) { setter.accept(text); }
        };
    }

    static TextState simpleState(String initial) {
        String[] value = {initial};
        return create(() -> value[0], text -> value[0] = text);
    }
}
