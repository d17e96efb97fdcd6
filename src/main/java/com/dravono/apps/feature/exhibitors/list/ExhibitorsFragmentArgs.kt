/*
 * Holds the exhibitors screen's four navigation arguments and converts them to and from a Bundle.
 * toBundle writes each property under its own name, and fromBundle reads the same keys back.
 * fromBundle throws IllegalArgumentException when a key is missing or a string or context value is
 * null. listContext is stored as Parcelable or Serializable, chosen at runtime by checking which
 * one ExhibitorListContext implements.
 */
package com.dravono.apps.feature.exhibitors.list

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import androidx.navigation.NavArgs

public data class ExhibitorsFragmentArgs(
  public val viewId: String,
  public val label: String,
  public val color: Int,
  public val listContext: ExhibitorListContext,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("viewId", this.viewId)
    result.putString("label", this.label)
    result.putInt("color", this.color)
    // Parcelable is checked first, so a type implementing both is written as Parcelable.
    if (Parcelable::class.java.isAssignableFrom(ExhibitorListContext::class.java)) {
      result.putParcelable("listContext", this.listContext as Parcelable)
    } else if (Serializable::class.java.isAssignableFrom(ExhibitorListContext::class.java)) {
      result.putSerializable("listContext", this.listContext as Serializable)
    } else {
      // When the type implements neither interface, every call to toBundle fails here, after the
      // other three values are already written.
      throw UnsupportedOperationException(ExhibitorListContext::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ExhibitorsFragmentArgs  {
      // The class loader lets the bundle rebuild listContext's class when its contents are
      // unparcelled.
      bundle.setClassLoader(ExhibitorsFragmentArgs::class.java.getClassLoader())
      val __viewId : String?
      if (bundle.containsKey("viewId")) {
        __viewId = bundle.getString("viewId")
        if (__viewId == null) {
          throw IllegalArgumentException("Argument \"viewId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"viewId\" is missing and does not have an android:defaultValue")
      }
      val __label : String?
      if (bundle.containsKey("label")) {
        __label = bundle.getString("label")
        if (__label == null) {
          throw IllegalArgumentException("Argument \"label\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"label\" is missing and does not have an android:defaultValue")
      }
      val __color : Int
      if (bundle.containsKey("color")) {
        // getInt alone would return 0 for a missing key, so the containsKey check above is what
        // makes color required.
        __color = bundle.getInt("color")
      } else {
        throw IllegalArgumentException("Required argument \"color\" is missing and does not have an android:defaultValue")
      }
      val __listContext : ExhibitorListContext?
      if (bundle.containsKey("listContext")) {
        if (Parcelable::class.java.isAssignableFrom(ExhibitorListContext::class.java) ||
            Serializable::class.java.isAssignableFrom(ExhibitorListContext::class.java)) {
          // The cast throws ClassCastException if a value of another type sits under this key.
          __listContext = bundle.get("listContext") as ExhibitorListContext?
        } else {
          throw UnsupportedOperationException(ExhibitorListContext::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just like a missing one.
        if (__listContext == null) {
          throw IllegalArgumentException("Argument \"listContext\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"listContext\" is missing and does not have an android:defaultValue")
      }
      return ExhibitorsFragmentArgs(__viewId, __label, __color, __listContext)
    }
  }
}
