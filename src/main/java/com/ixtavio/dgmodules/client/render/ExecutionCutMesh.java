/*
 * Cuts a list of triangle and quad faces by a plane into the pieces on its positive and negative
 * sides, and closes each cut surface with flat caps. split measures each vertex's signed distance
 * to the plane, clips faces that straddle it into triangles, and records every segment lying on
 * the plane as an edge in a Contours group for that face's render type. Each group welds
 * near-coincident points, prunes open chains, walks the closed loops, projects them onto plane
 * axes u and v, and ear-clips them. Each cap triangle goes to both sides with opposite windings
 * and a null render type. splitModel retries through a shifted plane when the exact cut fails, and
 * faces that are not triangles or quads are dropped.
 */
package com.ixtavio.dgmodules.client.render;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

final class ExecutionCutMesh {

    /**
     * Vertices within ±1e-6 of the plane count as lying on it, and their distance entries are left
     * at exactly 0.
     */
    private static final double EPSILON = 1.0E-6;
    /**
     * Grid cell size used for welding. Points closer than 1e-4 (a squared distance of 1e-8) merge
     * into one contour vertex.
     */
    private static final double WELD = 1.0E-4;
    /**
     * A loop longer than this is still walked, so its vertices are marked visited, but it gets no
     * cap.
     */
    private static final int MAX_LOOP_VERTICES = 256;
    private static final int CAP_COLOR = 0xFFB3592C;

    /**
     * Bit flags for which side an on-plane edge borders. CROSSING marks an edge cut out of a face
     * that straddles the plane.
     */
    private static final int POSITIVE = 1;
    private static final int NEGATIVE = 2;
    private static final int CROSSING = 4;

    private ExecutionCutMesh() { }

    record Vertex(Vec3 position, int color, float u, float v, int overlay, int light, Vec3 normal) { }

    /**
     * A face with a null type is a cap triangle built here.
     */
    record Face(RenderType type, List<Vertex> vertices) { }

    record Split(List<Face> positive, List<Face> negative) { }

    /**
     * Returns null only when both the exact split and the retry fail.
     */
    static Split splitModel(List<Face> source, Vec3 point, Vec3 unitNormal) {
        Split strict = split(source, point, unitNormal);
        if (strict != null) return strict;

        // Retry through the centre of the face nearest to the plane that actually straddles it.
        double bestDistance = Double.POSITIVE_INFINITY;
        double bestOffset = 0;
        for (Face face : source) {
            List<Vertex> vertices = face.vertices();
            if (vertices.size() != 3 && vertices.size() != 4) continue;

            double minimum = Double.POSITIVE_INFINITY;
            double maximum = Double.NEGATIVE_INFINITY;
            double sum = 0;
            for (Vertex vertex : vertices) {
                double value = vertex.position().subtract(point).dot(unitNormal);
                minimum = Math.min(minimum, value);
                maximum = Math.max(maximum, value);
                sum += value;
            }
            double center = sum / vertices.size();
            // Keeps only faces whose mean distance lies strictly between their minimum and
            // maximum, so a plane through that mean must cut them. For example, distances -0.2,
            // 0.1 and 0.4 give a centre of 0.1 and shift the plane 0.1 along the normal.
            if (center - minimum <= EPSILON || maximum - center <= EPSILON) continue;
            if (Math.abs(center) < bestDistance) {
                bestDistance = Math.abs(center);
                bestOffset = center;
            }
        }
        // No face has any depth along the normal.
        if (!Double.isFinite(bestDistance)) return null;

        return split(source, point.add(unitNormal.scale(bestOffset)), unitNormal);
    }

    static Split split(List<Face> source, Vec3 point, Vec3 unitNormal) {
        List<Face> positive = new ArrayList<>();
        List<Face> negative = new ArrayList<>();
        Map<RenderType, Contours> contours = new LinkedHashMap<>();
        boolean crossedSurface = false;

        for (Face face : source) {
            List<Vertex> vertices = face.vertices();
            if (vertices.size() != 3 && vertices.size() != 4) continue;

            // Entries within EPSILON stay exactly 0. clipTriangle and the on-plane edge test below
            // compare against 0 directly.
            double[] distance = new double[vertices.size()];
            int sides = 0;
            for (int i = 0; i < distance.length; ++i) {
                double value = vertices.get(i).position().subtract(point).dot(unitNormal);
                if (value > EPSILON) {
                    sides |= POSITIVE;
                    distance[i] = value;
                } else if (value < -EPSILON) {
                    sides |= NEGATIVE;
                    distance[i] = value;
                }
            }

            // Coplanar faces go to the side they face away from.
            if (sides == 0) {
                Vec3 a = vertices.get(0).position();
                Vec3 b = vertices.get(1).position();
                Vec3 c = vertices.get(2).position();
                List<Face> destination = b.subtract(a).cross(c.subtract(a)).dot(unitNormal) > 0 ? negative : positive;
                destination.add(face);
                continue;
            }
            // A quad is clipped as the triangles 0-1-2 and 0-2-3. If the cut crosses the shared
            // diagonal, both halves produce the same crossing point, and welding joins their
            // segments.
            if (sides == (POSITIVE | NEGATIVE)) {
                crossedSurface = true;
                clipTriangle(vertices, distance, 0, 1, 2, face.type(), positive, negative, contours);
                if (vertices.size() == 4)
                    clipTriangle(vertices, distance, 0, 2, 3, face.type(), positive, negative, contours);
                continue;
            }

            (sides == POSITIVE ? positive : negative).add(face);
            for (int i = 0; i < distance.length; ++i) {
                int next = (i + 1) % distance.length;
                if (distance[i] == 0 && distance[next] == 0)
                    addEdge(contours, face.type(), vertices.get(i), vertices.get(next), sides);
            }
        }

        if (positive.isEmpty() || negative.isEmpty()) return null;
        // The helper axis is kept away from the normal so the cross product is not near zero. u
        // and v are then unit and perpendicular, and u×v equals the normal.
        Vec3 helper = Math.abs(unitNormal.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        Vec3 u = helper.cross(unitNormal).normalize();
        Vec3 v = unitNormal.cross(u);
        int capTriangles = 0;
        for (Contours group : contours.values())
            capTriangles += group.cap(point, u, v, unitNormal, positive, negative);
        // If no group closed a loop by itself, which happens for example when a loop's edges come
        // from faces of different render types, all edges are re-welded into one group and capped
        // again.
        if (capTriangles == 0 && contours.size() > 1) {
            Contours combined = new Contours();
            for (Contours group : contours.values()) group.copyEdgesTo(combined);
            capTriangles = combined.cap(point, u, v, unitNormal, positive, negative);
        }
        return crossedSurface || capTriangles > 0 ? new Split(positive, negative) : null;
    }

    /**
     * Walks the triangle's three edges. A vertex with distance of at least 0 goes to front, one of
     * at most 0 goes to back, and one at exactly 0 goes to edge. Each sign change also adds an
     * interpolated point to all three lists. For example, distances a=1, b=-1 and c=1 give the
     * midpoints m_ab and m_bc, front [a, m_ab, m_bc, c], back [m_ab, b, m_bc] and edge [m_ab,
     * m_bc].
     */
    private static void clipTriangle(List<Vertex> vertices, double[] distance, int a, int b, int c, RenderType type,
            List<Face> positive, List<Face> negative, Map<RenderType, Contours> contours) {
        int[] indices = {a, b, c};
        List<Vertex> front = new ArrayList<>(4);
        List<Vertex> back = new ArrayList<>(4);
        List<Vertex> edge = new ArrayList<>(2);
        boolean hasFront = false;
        boolean hasBack = false;

        for (int i = 0; i < 3; ++i) {
            int vertexIndex = indices[i];
            int nextIndex = indices[(i + 1) % 3];
            Vertex current = vertices.get(vertexIndex);
            double currentDistance = distance[vertexIndex];
            double nextDistance = distance[nextIndex];

            if (currentDistance >= 0) front.add(current);
            if (currentDistance <= 0) back.add(current);
            if (currentDistance == 0) edge.add(current);

            hasFront |= currentDistance > 0;
            hasBack |= currentDistance < 0;
            if (currentDistance * nextDistance < 0) {
                double factor = currentDistance / (currentDistance - nextDistance);
                Vertex crossing = interpolate(current, vertices.get(nextIndex), factor);
                front.add(crossing);
                back.add(crossing);
                edge.add(crossing);
            }
        }

        // The hasFront and hasBack checks keep a side from receiving a face built only of on-plane
        // points, which happens when a quad's other triangle lies entirely on one side.
        if (hasFront && front.size() >= 3) positive.add(new Face(type, front));
        if (hasBack && back.size() >= 3) negative.add(new Face(type, back));
        if (edge.size() == 2) {
            // A clipped segment is CROSSING. A segment that only touches the plane is tagged with
            // the side the triangle lies on.
            int kind = hasFront && hasBack ? CROSSING : hasFront ? POSITIVE : NEGATIVE;
            addEdge(contours, type, edge.get(0), edge.get(1), kind);
        }
    }

    private static void addEdge(Map<RenderType, Contours> groups, RenderType type, Vertex a, Vertex b, int sides) {
        // Segments shorter than 1e-6 (a squared length of 1e-12) are dropped before welding.
        if (a.position().distanceToSqr(b.position()) <= 1.0E-12) return;
        groups.computeIfAbsent(type, unused -> new Contours()).add(a, b, sides);
    }

    private static Vertex interpolate(Vertex a, Vertex b, double t) {
        // Overlay and light are packed integers, so they are copied from the nearer endpoint
        // rather than blended. At t = 0.5 the copy comes from b.
        Vertex nearestVertex = t < 0.5 ? a : b;
        return new Vertex(a.position().lerp(b.position(), t), blendColor(a.color(), b.color(), t),
                (float) (a.u() + (b.u() - a.u()) * t), (float) (a.v() + (b.v() - a.v()) * t),
                nearestVertex.overlay(), nearestVertex.light(), a.normal().lerp(b.normal(), t).normalize());
    }

    /**
     * Blends each of the four bytes separately. For example, channel values 0x00 and 0xFF at t=0.5
     * give round(127.5) = 128, which is 0x80.
     */
    private static int blendColor(int a, int b, double t) {
        if (a == b) return a;
        int color = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int first = a >>> shift & 255;
            int second = b >>> shift & 255;
            color |= (int) Math.round(first + (second - first) * t) << shift;
        }
        return color;
    }

    private record Edge(int a, int b) {
        /**
         * Orders the indices so that a segment added as (a,b) or as (b,a) maps to the same key.
         */
        static Edge of(int a, int b) { return a < b ? new Edge(a, b) : new Edge(b, a); }
    }

    private record Cell(long x, long y, long z) {
        static Cell of(Vec3 point) {
            // For example, x = 0.00026 falls in cell round(2.6) = 3.
            return new Cell(Math.round(point.x / WELD), Math.round(point.y / WELD), Math.round(point.z / WELD));
        }
    }

    /**
     * vertices holds the welded points by index, welded maps a grid cell to the first vertex
     * stored in it, and edges maps an undirected index pair to the OR of its side flags. The
     * linked map keeps traversal in insertion order.
     */
    private static final class Contours {
        final List<Vertex> vertices = new ArrayList<>();
        final Map<Cell, Integer> welded = new HashMap<>();
        final Map<Edge, Integer> edges = new LinkedHashMap<>();

        void add(Vertex a, Vertex b, int sides) {
            int first = index(a);
            int second = index(b);
            if (first == second) return;
            // Side flags are ORed together, so an edge shared by a positive-side face and a
            // negative-side face becomes POSITIVE|NEGATIVE.
            edges.merge(Edge.of(first, second), sides, (oldValue, newValue) -> oldValue | newValue);
        }

        void copyEdgesTo(Contours target) {
            // Adding each edge through target.add welds its endpoints against the target's own
            // grid, so points from different groups can merge.
            edges.forEach((edge, sides) -> target.add(vertices.get(edge.a()), vertices.get(edge.b()), sides));
        }

        // Welds vertices that fall within a small distance of an existing one, searching neighbouring cells.
        int index(Vertex vertex) {
            Cell cell = Cell.of(vertex.position());
            Integer exact = welded.get(cell);
            // A hit in the same cell is reused without checking the distance. The neighbour search
            // covers points that rounded into adjacent cells.
            if (exact != null) return exact;
            for (int dx = -1; dx <= 1; ++dx)
                for (int dy = -1; dy <= 1; ++dy)
                    for (int dz = -1; dz <= 1; ++dz) {
                        Integer nearby = welded.get(new Cell(cell.x() + dx, cell.y() + dy, cell.z() + dz));
                        if (nearby != null && vertices.get(nearby).position().distanceToSqr(vertex.position())
                                <= 1.0E-8) return nearby;
                    }
            int created = vertices.size();
            vertices.add(vertex);
            welded.put(cell, created);
            return created;
        }

        int cap(Vec3 point, Vec3 u, Vec3 v, Vec3 normal, List<Face> positive, List<Face> negative) {
            List<List<Integer>> neighbours = new ArrayList<>(vertices.size());
            for (int i = 0; i < vertices.size(); ++i) neighbours.add(new ArrayList<>(2));
            edges.forEach((edge, sides) -> {
                // Only cut boundaries join the graph. An edge touched from one side only lies
                // along a surface resting on the plane and is left out.
                if ((sides & CROSSING) != 0 || sides == (POSITIVE | NEGATIVE)) {
                    neighbours.get(edge.a()).add(edge.b());
                    neighbours.get(edge.b()).add(edge.a());
                }
            });

            // Prune dangling chains so only closed loops remain.
            ArrayDeque<Integer> endpoints = new ArrayDeque<>();
            for (int i = 0; i < neighbours.size(); ++i)
                if (neighbours.get(i).size() == 1) endpoints.add(i);
            while (!endpoints.isEmpty()) {
                int endpoint = endpoints.removeFirst();
                // Skips queue entries that lost their only neighbour after they were queued.
                if (neighbours.get(endpoint).size() != 1) continue;
                int next = neighbours.get(endpoint).removeFirst();
                List<Integer> linked = neighbours.get(next);
                // The cast makes this remove the value, not the element at that index.
                linked.remove((Integer) endpoint);
                if (linked.size() == 1) endpoints.add(next);
            }

            int capTriangles = 0;
            boolean[] visited = new boolean[vertices.size()];
            for (int seed = 0; seed < vertices.size(); ++seed) {
                if (visited[seed] || neighbours.get(seed).size() != 2) continue;
                List<FlatVertex> loop = new ArrayList<>();
                int previous = -1;
                int current = seed;
                // The walk stops at a visited vertex or a branch. The loop is closed only if the
                // walk gets back to the seed.
                while (!visited[current] && neighbours.get(current).size() == 2) {
                    visited[current] = true;
                    if (loop.size() <= MAX_LOOP_VERTICES) {
                        Vertex source = vertices.get(current);
                        Vec3 delta = source.position().subtract(point);
                        // Projects the point onto the cutting plane. Its u and v coordinates
                        // become both the polygon coordinates and the cap texture coordinates.
                        Vec3 position = source.position().subtract(normal.scale(delta.dot(normal)));
                        loop.add(new FlatVertex(position, delta.dot(u), delta.dot(v), source.light()));
                    }
                    List<Integer> candidates = neighbours.get(current);
                    // Takes the neighbour the walk did not come from. On the first step previous
                    // is -1, so the first neighbour is taken.
                    int next = candidates.get(0) != previous ? candidates.get(0) : candidates.get(1);
                    previous = current;
                    current = next;
                }
                if (current != seed || loop.size() > MAX_LOOP_VERTICES) continue;
                List<Triangle> triangles = triangulate(loop);
                for (Triangle triangle : triangles) {
                    FlatVertex a = triangle.a(), b = triangle.b(), c = triangle.c();
                    Vec3 reverse = normal.scale(-1);
                    // A counterclockwise triangle in (u,v) faces +normal, so the negative piece's
                    // cap faces the positive side. The positive piece's cap reverses both its
                    // winding and its normal.
                    negative.add(new Face(null, List.of(a.vertex(normal), b.vertex(normal), c.vertex(normal))));
                    positive.add(new Face(null, List.of(a.vertex(reverse), c.vertex(reverse), b.vertex(reverse))));
                }
                // Counts the triangles of one side only.
                capTriangles += triangles.size();
            }
            return capTriangles;
        }
    }

    /**
     * Cap vertices use the fixed CAP_COLOR, no overlay, and the light of the contour vertex they
     * came from.
     */
    private record FlatVertex(Vec3 position, double x, double y, int light) {
        Vertex vertex(Vec3 normal) {
            return new Vertex(position, CAP_COLOR, (float) x, (float) y, OverlayTexture.NO_OVERLAY, light, normal);
        }
    }

    private record Triangle(FlatVertex a, FlatVertex b, FlatVertex c) { }

    // Ear-clipping triangulation of a simple polygon in plane coordinates.
    private static List<Triangle> triangulate(List<FlatVertex> input) {
        if (input.size() < 3) return List.of();
        List<FlatVertex> polygon = new ArrayList<>(input);
        // Shoelace sum, equal to twice the signed area. A negative sum means clockwise order, and
        // the polygon is reversed so that ears always have a positive cross product.
        double area = 0;
        for (int i = 0; i < polygon.size(); ++i) {
            FlatVertex a = polygon.get(i);
            FlatVertex b = polygon.get((i + 1) % polygon.size());
            area += a.x() * b.y() - b.x() * a.y();
        }
        if (Math.abs(area) < 1.0E-12) return List.of();
        if (area < 0) Collections.reverse(polygon);

        List<Triangle> triangles = new ArrayList<>(polygon.size() - 2);
        while (polygon.size() > 3) {
            boolean clipped = false;
            for (int i = 0; i < polygon.size(); ++i) {
                int previous = (i + polygon.size() - 1) % polygon.size();
                int next = (i + 1) % polygon.size();
                FlatVertex a = polygon.get(previous);
                FlatVertex b = polygon.get(i);
                FlatVertex c = polygon.get(next);
                double winding = cross(a, b, c);
                // A vertex collinear with its neighbours is removed without a triangle when it
                // lies between them. A vertex where the outline doubles back on itself is skipped
                // instead.
                if (Math.abs(winding) <= 1.0E-12) {
                    if ((b.x() - a.x()) * (b.x() - c.x()) + (b.y() - a.y()) * (b.y() - c.y()) <= 0) {
                        polygon.remove(i);
                        clipped = true;
                        break;
                    }
                    continue;
                }
                // Skips reflex vertices.
                if (winding <= 1.0E-12) continue;
                boolean empty = true;
                for (int j = 0; j < polygon.size(); ++j) {
                    if (j == previous || j == i || j == next) continue;
                    FlatVertex point = polygon.get(j);
                    // The test includes the boundary, so any other vertex on the ear's edges
                    // blocks that ear.
                    if (cross(a, b, point) >= 0 && cross(b, c, point) >= 0 && cross(c, a, point) >= 0) {
                        empty = false;
                        break;
                    }
                }
                if (empty) {
                    triangles.add(new Triangle(a, b, c));
                    polygon.remove(i);
                    clipped = true;
                    break;
                }
            }
            // A full pass with nothing clipped means the outline cannot be ear-clipped, and the
            // whole loop gets no cap.
            if (!clipped) return List.of();
        }
        FlatVertex a = polygon.get(0), b = polygon.get(1), c = polygon.get(2);
        // The last triangle is dropped if it is degenerate or clockwise.
        if (cross(a, b, c) > 1.0E-12) triangles.add(new Triangle(a, b, c));
        return triangles;
    }

    private static double cross(FlatVertex a, FlatVertex b, FlatVertex c) {
        // The z component of (b−a)×(c−a), which is positive when a, b and c turn counterclockwise.
        return (b.x() - a.x()) * (c.y() - a.y()) - (b.y() - a.y()) * (c.x() - a.x());
    }
}
