// Stand-in for CodeChickenLib's Vertex5 (dgmodules stubs): a position and a texture coordinate (uv[0], uv[1]).
package codechicken.lib.vec;

public class Vertex5 {
    public Vector3 vec;
    public double[] uv;

    public Vertex5(double x, double y, double z, double u, double v) { vec = new Vector3(x, y, z); uv = new double[] {u, v}; }
}
