// Stand-in for Minecraft's net.minecraft.client.Options (dgmodules stubs): key bindings, mouse sensitivity and camera type.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUse = new KeyMapping(), keyShift = new KeyMapping();
    public double sensitivity = 0.5;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
