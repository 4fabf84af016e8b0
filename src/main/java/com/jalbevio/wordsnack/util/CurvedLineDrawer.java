/*
 * Renders a textured ribbon along a polyline that fades out toward its ends. update rebuilds two
 * parallel vertex lists, one half-ribbon for each side of the path, and draw sends them as two
 * separate triangle strips. update must run before draw can show anything.
 */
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

public class CurvedLineDrawer {

  /**
   * Parallel to texcoord; the first batchSize entries form the side-1 half.
   */
  private Array<Vector2> tristrip = new Array<Vector2>();
  private Array<Vector2> texcoord = new Array<Vector2>();
  private Vector2 perp = new Vector2();
  private float thickness = 20f;
  private float endcap = 1f;
  private int smoothing = 4;
  private int batchSize;

  public Color color = new Color(Color.WHITE);
  private ImmediateModeRenderer20 gl20;
  private Texture tex;

  public CurvedLineDrawer(String texture) {
    gl20 = new ImmediateModeRenderer20(false, true, 1);
    tex = new Texture(texture);
    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
  }

  public void draw(Camera camera) {
    if(tristrip.size > 0 ) {
      tex.bind();

      Gdx.gl.glEnable(Gdx.gl.GL_BLEND);
      Gdx.gl.glBlendFunc(Gdx.gl.GL_SRC_ALPHA, Gdx.gl.GL_ONE_MINUS_SRC_ALPHA);

      gl20.begin(camera.combined, Gdx.gl.GL_TRIANGLE_STRIP);
      for (int i = 0; i < tristrip.size; i++) {
        // Restarting the strip at the boundary between the halves stops them from joining in a
        // stray triangle.
        if (i == batchSize) {
          gl20.end();
          gl20.begin(camera.combined, Gdx.gl.GL_TRIANGLE_STRIP);
        }
        Vector2 p = tristrip.get(i);
        Vector2 t = texcoord.get(i);
        // Alpha is scaled by the taper value in y, so cap vertices (y 0) are transparent. x runs
        // across the line, 0 at the outer edge and 1 on the path.
        gl20.color(color.r, color.g, color.b, color.a*t.y);
        gl20.texCoord(t.x, 0);
        gl20.vertex(p.x, p.y, 0);
      }
      gl20.end();
    }
  }

  private int generate(Array<Vector2> points, int side) {
    int startSize = tristrip.size;
    if (endcap <= 0) {
      tristrip.add(points.get(0));
    } else {
      Vector2 p0 = points.get(0);
      Vector2 p1 = points.get(1);
      // The cap vertex lies endcap segment lengths beyond the first point, against the direction
      // of the line.
      perp.set(p0).sub(p1).scl(endcap);
      tristrip.add(new Vector2(p0.x + perp.x, p0.y + perp.y));
    }
    texcoord.add(new Vector2(0, 0));
    for (int i = 1; i < points.size - 1; i++) {
      Vector2 p0 = points.get(i);
      Vector2 p1 = points.get(i + 1);
      // Unit direction back along the segment, then rotated a quarter turn into a perpendicular.
      perp.set(p0).sub(p1).nor();
      perp.set(-perp.y, perp.x);

      float t = 1;
      float correctionFactor = this.thickness;

      // taper the line towards both ends
      if (i < smoothing) {
        // With smoothing 4, i 1 gives t 0.25. With smoothing 0 neither branch runs, so the width
        // stays full.
        t = (float)i / smoothing;
        correctionFactor = this.thickness * Interpolation.circleOut.apply(t);
      } else if (i >= points.size - smoothing) {
        // With 10 points and smoothing 4, i 8 gives t 1/4.
        t = (float)Math.abs(points.size - i - 1) / smoothing;
        correctionFactor = this.thickness * Interpolation.circleOut.apply(t);
      }

      perp.scl(correctionFactor / 2);
      // side -1 mirrors the offset to build the other half.
      perp.scl(side);
      tristrip.add(new Vector2(p0.x + perp.x, p0.y + perp.y));
      texcoord.add(new Vector2(0, t));
      tristrip.add(new Vector2(p0.x, p0.y));
      texcoord.add(new Vector2(1, t));
    }
    if (endcap <= 0) {
      tristrip.add(points.get(points.size - 1));
    } else {
      Vector2 p0 = points.get(points.size - 2);
      Vector2 p1 = points.get(points.size - 1);
      perp.set(p1).sub(p0).scl(endcap);
      tristrip.add(new Vector2(p1.x + perp.x, p1.y + perp.y));
    }
    texcoord.add(new Vector2(0, 0));
    // Adds 2 caps plus 2 vertices per interior point, that is 2 * points.size - 2 vertices.
    return this.tristrip.size - startSize;
  }

  public void update(Array<Vector2> points) {
    tristrip.clear();
    texcoord.clear();
    if (points.size >= 2) {
      // With fewer than two points both lists stay empty, so draw does nothing.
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
