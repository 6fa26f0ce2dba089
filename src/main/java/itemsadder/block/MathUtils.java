/*
 * Static helpers for angles in radians and degrees, sign-bit absolute values, and turning a
 * Location to face a point. Other helpers rotate points held in double[3] arrays (x, y, z) in
 * place about a center. sumAngles, normalizeAngle and lerpAngle keep results near the -π to π
 * range. slerpAngle builds on the unsigned shortest gap from angleDifference. yawTo is the only
 * instance method.
 */
package itemsadder.block;

import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;
import org.apache.commons.math3.util.FastMath;
import org.bukkit.Location;

public final class MathUtils {

   static final float PI_F = (float) Math.PI;
   static final float HALF_PI_F = (float) (Math.PI / 2.0D);
   static final float NEG_HALF_PI_F = (float) (-Math.PI / 2.0D);

   public static double atan2(double y, double x) {
      if(x == 0.0D) {
         // When x is zero, the result is the positive constant for y above zero, zero for y equal
         // to zero, and the negative constant otherwise.
         return y > 0.0D?1.5707963705062866D:(y == 0.0D?0.0D:-1.5707963705062866D);
      } else {
         double r = y / x;
         double res;
         // Approximates atan(r) with r/(1+0.28r²) when |r| < 1 and with the complementary form
         // otherwise. It then shifts by the larger constant for the left half-plane. For example,
         // y=1 and x=1 give r=1, which takes the second branch and returns 0.7895, against an
         // exact 0.7854.
         if(Math.abs(r) < 1.0D) {
            res = r / (1.0D + 0.28000000119209290D * r * r);
            return x < 0.0D?(y < 0.0D?res - 3.1415927410125732D:res + 3.1415927410125732D):res;
         } else {
            res = 1.5707963705062866D - r / (r * r + 0.28000000119209290D);
            return y < 0.0D?res - 3.1415927410125732D:res;

         }
      }
   }

   public static double asin(double a) {
      return FastMath.asin(a);
   }

   public static float sumAngles(float a, float b) {
      double result = a + b;
      // One correction in each direction suffices when both inputs lie in -π..π, because their sum
      // then stays within -2π..2π. For example, 3 + 1 = 4 wraps to about -2.283.
      if(result > PI_F) {
         result -= 2 * PI_F;
      }
      if(result < -PI_F) {
            result += 2 * PI_F;
      }
      return ((float) result);
   }

   public static double angleDifference(double a, double b) {
      // Returns the unsigned shortest gap, going the other way round the circle when the direct
      // gap exceeds π. For example, a=0.1 and b=6.0 give 0.1 + 2π - 6.0 ≈ 0.383. Wrapped results
      // pass through float.
      if(b > a) {
         if(b - a > PI_F) {
            return (float) (a + 2 * PI_F - b);
         }else {
            return b - a;
         }
      }else {
         if(a - b > PI_F) {
            return (float) (b + 2 * PI_F - a);
         }else {
            return a - b;
         }
      }
   }

   private static final int INT_ABS_MASK = 0x7FFFFFFF;
   public static float absF(float a) {
      // Clearing the sign bit maps -0.0 to 0.0 and -3.5 to 3.5 without branching.
      return Float.intBitsToFloat((Float.floatToRawIntBits(a) & INT_ABS_MASK));
   }

   private static final long LONG_ABS_MASK = 0x7FFFFFFFFFFFFFFFL;
   public static double absD (double a) {
      return Double.longBitsToDouble((Double.doubleToRawLongBits(a) & LONG_ABS_MASK));
   }

   public static Location lookAt(Location start, Location target) {
      // Works on a clone, so start keeps its own direction.
      Location loc = start.clone();
      double dx = target.getX() - loc.getX();
      double dy = target.getY() - loc.getY();
      double dz = target.getZ() - loc.getZ();
      double dxz = Math.sqrt(dx*dx + dz*dz);

      // A target straight along +z gives yaw 0, and one along +x gives -90. Pitch is negative when
      // the target is above the start.
      float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
      float pitch = (float) Math.toDegrees(-Math.atan2(dy, dxz));

      loc.setYaw(yaw);
      loc.setPitch(pitch);

      return loc;
   }

   /**
    * Slerp angles (radians!)
    *
    * @param start start angle radians
    * @param end   end angle radians
    * @param t     linear interpolation value from 0-1
    * @return interpolated angle in radians
    */
   public static double slerpAngle(double start, double end, double t) {
      if (t <= 0.0) return start;
      if (t >= 1.0) return end;

      // delta is the unsigned shortest gap from angleDifference.
      double delta = angleDifference(start, end);

      if (delta < 0) {
         delta += 2 * Math.PI;
      }

      double sinDelta = Math.sin(delta / 2.0);

      // Equal angles make sinDelta zero; start is returned for them directly.
      if (sinDelta == 0) {
         return start;
      }

      // The sign of sin(end - start) picks the direction of travel. For example, start 0.1, end
      // 6.0 and t 0.5 give delta ≈ 0.383 and sin(5.9) < 0, so the result is 0.1 - 0.19 ≈ -0.09,
      // which is not wrapped back into range.
      double direction = Math.sin(end - start) < 0 ? -1.0 : 1.0;

      return start + direction * delta * t;
   }

   public static double normalizeAngle(double angle) {
      // The remainder keeps the sign of angle, so it lies in (-2π, 2π), and the two shifts bring
      // it into [-π, π). For example, 4 becomes 4 - 2π ≈ -2.283.
      angle = (float) (angle % (2 * Math.PI));
      if (angle >= Math.PI) {
         angle -= 2 * Math.PI;
      }
      if (angle < -Math.PI) {
         angle += 2 * Math.PI;
      }
      return angle;
   }

   public float yawTo(double x1, double z1, double x2, double z2) {
      // Yaw is measured in degrees from +x toward +z and shifted into [0, 360). For example, a
      // point straight along -z gives -90 + 360 = 270.
      float yaw = (float) Math.toDegrees(Math.atan2(z2 - z1, x2 - x1));

      if (yaw < 0) {
         yaw += 360;
      }

      return yaw;
   }
   /**
    * Linear interpolation between angles along the normalized difference.
    *
    * @param start start angle radians
    * @param end   end angle radians
    * @param t     linear interpolation value from 0-1
    * @return interpolated angle in radians
    */
   public static double lerpAngle(double start, double end, double t) {
      // The difference is normalized first, so interpolation follows the shorter arc. For example,
      // start 3, end -3 and t 0.25 give delta = -6 + 2π ≈ 0.283 and a result of about 3.071.
      double delta = normalizeAngle(end - start);
      return normalizeAngle(start + delta * t);
   }

   public static double lerp(double start, double end, double t) {
      return start + t * (end - start);
   }

   public static float clamp (float val, float min, float max) {
      // When min is above max, the result is min.
      return Math.max (min, Math.min (max, val));
   }

   public static void transformPoint(double[] point, Rotation rotation, double centerX, double centerY, double centerZ) {
      double x = point[0] - centerX;
      double y = point[1] - centerY;
      double z = point[2] - centerZ;
      // The point is moved so the center is the origin, rotated by the given rotation's rotate,
      // then moved back. The array is overwritten.
      Vector3D result = rotation.rotate (new Vector3D (x, y, z));
      point[0] = result.getX() + centerX;
      point[1] = result.getY() + centerY;
      point[2] = result.getZ() + centerZ;
   }

   public static void rotateXZ(double[] point, double centerX, double centerY, double centerZ, double pitch, double yaw) {
      // Pitch is applied before yaw here, and after it in rotateYX. For nonzero angles, the two
      // orders give different points. Zero angles are skipped.
      if (pitch != 0) {
         rotateAroundX (point, centerY, centerZ, pitch);
      }
      if (yaw != 0) {
         rotateAroundY(point, centerX, centerZ, yaw);
      }
   }

   public static void rotateYX(double[] point, double centerX, double centerY, double centerZ, double pitch, double yaw) {
      if (yaw != 0) {
         rotateAroundY(point, centerX, centerZ, yaw);
      }
      if (pitch != 0) {
         rotateAroundX (point, centerY, centerZ, pitch);
      }
   }

   public static void rotateAroundY(double[] vec, double centerX, double centerZ, double angle) {
      double sin = Math.sin(angle);
      double cos = Math.cos(angle);
      vec[0] -= centerX;
      vec[2] -= centerZ;
      // Rotation in the x-z plane, leaving y untouched. For example, an angle of π/2 around the
      // origin takes (x=1, z=0) to (x=0, z=1).
      double res1 = vec[0] * cos - vec[2] * sin;
      double res2 = vec[0] * sin + vec[2] * cos;
      vec[0] = res1 + centerX;
      vec[2] = res2 + centerZ;
   }

   public static void rotateAroundX(double[] vec, double centerY, double centerZ, double angle) {
         double sin = Math.sin(angle);
         double cos = Math.cos(angle);
         vec[1] -= centerY;
         vec[2] -= centerZ;
         // The same rotation in the y-z plane, leaving x untouched. For example, π/2 takes (y=1,
         // z=0) to (y=0, z=1).
         double res1 = vec[1] * cos - vec[2] * sin;
         double res2 = vec[1] * sin + vec[2] * cos;
         vec[1] = res1 + centerY;
         vec[2] = res2 + centerZ;
   }

   public static boolean withinTolerance(double a, double b, double tolerance) {
      // The bound is inclusive: a gap exactly equal to tolerance counts as within.
      return Math.abs(a - b) <= tolerance;
   }

   public static boolean notWithinTolerance(double x1, double y1, double z1, double x2, double y2, double z2, double tolerance) {
      // True as soon as any single axis differs by more than tolerance.
      return !withinTolerance(x1, x2, tolerance) ||
              !withinTolerance(y1, y2, tolerance) ||
              !withinTolerance(z1, z2, tolerance);
   }

}
