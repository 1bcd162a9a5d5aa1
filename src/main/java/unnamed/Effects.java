/*
 * Fills polygons outlined by Nodes with triangles, in a mode chosen by type. triangulate copies
 * node positions, plus a center for type 3, into integer arrays. For types 1 and 4 it also builds,
 * or keeps, an ear-clipped triangle list. draw fills a triangle fan for types 3 and 6 or the
 * cached list for type 4, always from what the last triangulate stored. Arrays are sized once, so
 * the point count must stay the same across calls.
 */
package unnamed;

public final class Effects {
  private int[] triangles;
  private int[] order;
  private byte type;
  private int[] xs;
  private int[] ys;
  private boolean failed = false;

  public Effects(byte type, int count) {
    this.type = type;
    if(this.type == 2 || this.type == 3 || this.type == 6 || this.type == 4 || this.type == 5 || this.type == 8) {
      // Type 3 gets one extra slot at the end for the center, so 5 outline points need 6 entries.
      this.xs = new int[this.type == 3?count + 1:count];
      this.ys = new int[this.type == 3?count + 1:count];
    }

  }

  public final void draw(Graphics g, int color) {
    int end;
    int prev;
    int k;
    if(this.type == 4) {
      int count = this.triangles.length / 3;
      g.setColor(color);

      for(int t = 0; t < count; ++t) {
        int base = t * 3;
        int i0 = this.triangles[base];
        int i1 = this.triangles[base + 1];
        int i2 = this.triangles[base + 2];
        g.fillTriangle(this.xs[i0], this.ys[i0], this.xs[i1], this.ys[i1], this.xs[i2], this.ys[i2]);
      }
    } else if(this.type == 3) {
      g.setColor(color);
      // Fan around the center in the last slot; prev starts at the last outline point so the
      // closing edge is filled too. With 4 points: (3,0,c), (0,1,c), (1,2,c), (2,3,c).
      end = this.xs.length - 1;
      prev = end - 1;

      for(k = 0; k < end; ++k) {
        g.fillTriangle(this.xs[prev], this.ys[prev], this.xs[k], this.ys[k], this.xs[end], this.ys[end]);
        prev = k;
      }
    } else if(this.type == 6) {
      g.setColor(color);
      // Fan from point 0 over consecutive pairs, giving n - 2 triangles: 5 points give (1,2,0),
      // (2,3,0), (3,4,0).
      end = this.xs.length;
      prev = 1;

      for(k = 2; k < end; ++k) {
        g.fillTriangle(this.xs[prev], this.ys[prev], this.xs[k], this.ys[k], this.xs[0], this.ys[0]);
        prev = k;
      }
    }

  }

  public final void triangulate(Node[] points, Vector2 center) {
    int i;
    if(this.type == 2 || this.type == 3 || this.type == 6 || this.type == 4 || this.type == 5 || this.type == 8) {
      int length = points.length;

      for(i = 0; i < length; ++i) {
        Vector2 position = points[i].position;
        // Shifting right by 10 divides by 1024, rounding toward negative infinity: 5120 becomes 5
        // and -1 stays -1.
        this.xs[i] = position.x >> 10;
        this.ys[i] = position.y >> 10;
      }

      if(this.type == 3) {
        this.xs[points.length] = center.x >> 10;
        this.ys[points.length] = center.y >> 10;
      }
    }

    if(this.type == 1 || this.type == 4) {
      // Cached triangles are kept unless one of them has flipped its winding.
      if(this.triangles != null && !this.failed) {
        boolean flipped = false;
        int count = this.triangles.length / 3;

        for(int t = 0; t < count; ++t) {
          int base = t * 3;
          Vector2 p0 = points[this.triangles[base]].position;
          Vector2 p1 = points[this.triangles[base + 1]].position;
          Vector2 p2 = points[this.triangles[base + 2]].position;
          long dx1 = (long)(p1.x - p0.x);
          long dy2 = (long)(p2.y - p0.y);
          long dx2 = (long)(p2.x - p0.x);
          // Long products keep the cross product from overflowing int; the shift by 10 returns it
          // to coordinate scale.
          int cross = (int)(dx1 * dy2 - dx2 * (long)(p1.y - p0.y) >> 10);
          if(cross >= 0) {
            flipped = true;
            break;
          }
        }

        if(!flipped) {
          return;
        }
      }

      if(this.triangles == null) {
        // n points always give n - 2 triangles, so the list is allocated once; points.length must
        // not change after this.
        this.triangles = new int[3 * (points.length - 2)];
      }

      // Ear clipping over the outline; gives up (failed = true) when no ear is found.
      int remaining = points.length;
      int triangleCount = 0;
      int prev = remaining - 1;
      // The guard allows two full passes without clipping an ear before giving up; it is reset
      // after each ear.
      int guard = remaining << 1;
      if(this.order == null) {
        this.order = new int[remaining];
      }

      for(int k = 0; k < remaining; ++k) {
        this.order[k] = k;
      }

      while(remaining > 2) {
        if(guard-- <= 0) {
          // Setting failed stops the cached triangles from being reused, so the next call rebuilds
          // them.
          this.failed = true;
          return;
        }

        if(prev >= remaining) {
          prev = 0;
        }

        int mid = prev + 1;
        if(mid >= remaining) {
          mid = 0;
        }

        int next = mid + 1;
        if(next >= remaining) {
          next = 0;
        }

        Vector2 pm = points[this.order[mid]].position;
        Vector2 pp = points[this.order[prev]].position;
        Vector2 pn = points[this.order[next]].position;
        // A negative turn at mid is never taken as an ear in this orientation, so the walk moves
        // on.
        if((int)(((long)(pm.x - pp.x) * (long)(pn.y - pp.y) - (long)(pm.y - pp.y) * (long)(pn.x - pp.x)) >> 10) < 0) {
          prev = mid;
        } else {
          boolean isEar = true;

          for(int k = 0; k < remaining; ++k) {
            // mid is an ear only if no other remaining point lies inside or on the triangle prev,
            // mid, next, that is, with all three edge tests at or above zero.
            if(k != prev && k != mid && k != next) {
              Vector2 p = points[this.order[k]].position;
              int c0 = (int)(((long)(pn.x - pm.x) * (long)(p.y - pm.y) - (long)(pn.y - pm.y) * (long)(p.x - pm.x)) >> 10);
              int c1 = (int)(((long)(pm.x - pp.x) * (long)(p.y - pp.y) - (long)(pm.y - pp.y) * (long)(p.x - pp.x)) >> 10);
              int c2 = (int)(((long)(pp.x - pn.x) * (long)(p.y - pn.y) - (long)(pp.y - pn.y) * (long)(p.x - pn.x)) >> 10);
              if(c0 >= 0 && c1 >= 0 && c2 >= 0) {
                isEar = false;
                break;
              }
            }
          }

          if(!isEar) {
            prev = mid;
          } else {
            int base = triangleCount * 3;
            // Stored as next, mid, prev, the reverse of the order tested; the reuse check above
            // reads this stored order.
            this.triangles[base] = this.order[next];
            this.triangles[base + 1] = this.order[mid];
            this.triangles[base + 2] = this.order[prev];
            ++triangleCount;

            // Removing mid shifts the later entries left, so order stays a compact list of the
            // points still in the outline.
            for(int k = mid; k < remaining - 1; ++k) {
              this.order[k] = this.order[k + 1];
            }

            --remaining;
            // After the shift, index mid holds the old next point, so prev moves onto it; it wraps
            // to 0 when that index is now past the end.
            prev = remaining <= mid?0:mid;
            guard = remaining << 1;
          }
        }
      }

      // Every ear was found, so the new list may be reused on the next call.
      this.failed = false;
    }

  }
}
