package com.jalbevio.wordsnack.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Draws a polyline as a textured, blended triangle strip that tapers at both ends. One half is
 * built on each side of the center line.
 */
public class CurvedLineDrawer {

  private Array<Vector2> tristrip = new Array<Vector2>();
  private Array<Vector2> texcoord = new Array<Vector2>();
  private Vector2 perp = new Vector2();
  private float thickness = 20f;
  private float endcap = 1f;
  private int smoothing = 4;
  private int batchSize;

  public Color color = new Color(Color.c);
  private ImmediateModeRenderer20 gl20;
  private Texture tex;

  public CurvedLineDrawer(String texture) {
    gl20 = new ImmediateModeRenderer20(false, true, 1);
    tex = new Texture(texture);
    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
  }

  public void draw(Camera camera) {
    if(tristrip.b > 0 ) {
      tex.g();

      Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
      Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

      gl20.begin(camera.f, Gdx.gl.GL_TRIANGLE_STRIP);
      for (int i = 0; i < tristrip.b; i++) {
        // Both halves sit in one list. Restarting the strip at batchSize, the first vertex of the
        // second half, keeps the two halves from being joined by stray triangles.
        if (i == batchSize) {
          gl20.a();
          gl20.begin(camera.f, Gdx.gl.GL_TRIANGLE_STRIP);
        }
        Vector2 p = tristrip.a(i);
        Vector2 t = texcoord.a(i);
        // The taper value t, kept in each texcoord entry, scales the alpha argument, so the line
        // fades where it narrows.
        gl20.color(color.I, color.J, color.K, color.L*t.e);
        gl20.texCoord(t.d, 0);
        gl20.a(p.d, p.e, 0);
      }
      gl20.a();
    }
  }

  /**
   * Needs at least two points. Adds one cap vertex at each end plus two vertices, an edge and a
   * center, per interior point, then returns how many were added. For example, 5 points give 2*3+2
   * = 8.
   */
  private int generate(Array<Vector2> points, int side) {
    int startSize = tristrip.b;
    if (endcap <= 0) {
      tristrip.a(points.a(0));
    } else {
      Vector2 p0 = points.a(0);
      Vector2 p1 = points.a(1);
      perp.a(p0).b(p1).b(endcap);
      tristrip.a(new Vector2(p0.d + perp.d, p0.e + perp.e));
    }
    texcoord.a(new Vector2(0, 0));
    // The first and last points get only the cap vertices added before and after this loop.
    for (int i = 1; i < points.b - 1; i++) {
      Vector2 p0 = points.a(i);
      Vector2 p1 = points.a(i + 1);
      perp.a(p0).b(p1).d();
      perp.a(-perp.e, perp.d);

      float t = 1;
      float correctionFactor = this.thickness;

      // taper the line towards both ends
      if (i < smoothing) {
        t = (float)i / smoothing;
        correctionFactor = this.thickness * Interpolation.G.apply(t);
      } else if (i >= points.b - smoothing) {
        t = (float)Math.abs(points.b - i - 1) / smoothing;
        correctionFactor = this.thickness * Interpolation.G.apply(t);
      }

      perp.b(correctionFactor / 2);
      // side is +1 or -1 and mirrors the offset, so the two halves meet along the points
      // themselves.
      perp.b(side);
      tristrip.a(new Vector2(p0.d + perp.d, p0.e + perp.e));
      texcoord.a(new Vector2(0, t));
      // The edge vertex gets texture u = 0 and the center vertex u = 1.
      tristrip.a(new Vector2(p0.d, p0.e));
      texcoord.a(new Vector2(1, t));
    }
    if (endcap <= 0) {
      tristrip.a(points.a(points.b - 1));
    } else {
      Vector2 p0 = points.a(points.b - 2);
      Vector2 p1 = points.a(points.b - 1);
      perp.a(p1).b(p0).b(endcap);
      tristrip.a(new Vector2(p1.d + perp.d, p1.e + perp.e));
    }
    texcoord.a(new Vector2(0, 0));
    return this.tristrip.b - startSize;
  }

  public void update(Array<Vector2> points) {
    // Cleared on every update. With fewer than two points nothing is generated, so draw does
    // nothing.
    tristrip.d();
    texcoord.d();
    if (points.b >= 2) {
      // Records where the second half starts, for the strip restart in draw.
      batchSize = generate(points, 1);
      generate(points, -1);
    }
  }

  public void dispose() {
    tex.dispose();
  }

  public void setThickness(float d) {
    this.thickness = d;
  }

  public void setEndCapSize(float endcap) {
    this.endcap = endcap;
  }

  public void setSmoothing(int i) {
    this.smoothing = i;
  }

  public void setColor(Color c) {
    this.color = c;
  }

}
