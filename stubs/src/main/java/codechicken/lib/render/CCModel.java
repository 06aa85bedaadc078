// Stand-in for CodeChickenLib's CCModel (dgmodules stubs): a quad model (4 vertices per face).
package codechicken.lib.render;

import codechicken.lib.vec.*;

public class CCModel {
    public Vertex5[] verts;
    public Vector3[] normals;

    public CCModel(Vertex5[] verts) { this.verts = verts; }

    /** An axis-aligned box: six outward-facing quads. */
    public static CCModel box(double x1, double y1, double z1, double x2, double y2, double z2) {
        double[][] f = {
                {x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2}, {x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1},
                {x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1}, {x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2},
                {x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1}, {x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2}};
        Vertex5[] verts = new Vertex5[24];
        double[] u = {0, 1, 1, 0}, v = {0, 0, 1, 1};
        for (int i = 0; i < 24; i++) verts[i] = new Vertex5(f[i / 4][i % 4 * 3], f[i / 4][i % 4 * 3 + 1], f[i / 4][i % 4 * 3 + 2], u[i % 4], v[i % 4]);
        return new CCModel(verts).computeNormals();
    }

    /** Sets each face's vertex normals to the face normal. */
    public CCModel computeNormals() {
        normals = new Vector3[verts.length];
        for (int k = 0; k + 2 < verts.length; k += 4) {
            Vector3 a = verts[k].vec, b = verts[k + 1].vec, c = verts[k + 2].vec;
            double ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z, vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
            double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx, len = Math.sqrt(nx * nx + ny * ny + nz * nz);
            Vector3 n = len == 0 ? new Vector3(0, 1, 0) : new Vector3(nx / len, ny / len, nz / len);
            for (int i = k; i < Math.min(k + 4, verts.length); i++) normals[i] = n;
        }
        return this;
    }
}
