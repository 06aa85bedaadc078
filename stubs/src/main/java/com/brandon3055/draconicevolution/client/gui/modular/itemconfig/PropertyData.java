// Stand-in for Draconic Evolution's PropertyData (dgmodules stubs): one config property of a host stack (by provider id).
package com.brandon3055.draconicevolution.client.gui.modular.itemconfig;

import com.brandon3055.draconicevolution.api.config.ConfigProperty;
import net.minecraft.network.chat.Component;

import java.util.UUID;

public class PropertyData {
    public final UUID providerID;
    public final String propertyName;
    public final Component displayName, toolTip;
    private ConfigProperty property;

    public PropertyData(UUID providerID, ConfigProperty property) {
        this.providerID = providerID;
        this.property = property;
        propertyName = property.getName();
        displayName = property.getDisplayName();
        toolTip = property.getToolTip();
    }

    public String getPropertyName() { return propertyName; }
    public UUID getProviderId() { return providerID; }
    public ConfigProperty getProperty() { return property; }
    public void setProperty(ConfigProperty property) { this.property = property; }
}
