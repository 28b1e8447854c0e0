/*
 * Declares two PNG drawables as lazy extension properties on Res.drawable, and registers both into
 * a caller-supplied map under their bare names. Each resource has one variant with no qualifiers,
 * and its path is built on the shared MD prefix. Res.allDrawableResources is the only shown caller
 * of the collector.
 */
package valdetro.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Shared path prefix; the logo resolves to MD plus "drawable/valdetro_logo.png".
 */
private const val MD: String = "composeResources/valdetro.composeapp.generated.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.drawable.valdetro_logo: DrawableResource by lazy { 
      // The resource id keeps the "drawable:" prefix, unlike the map key set by the collector.
      DrawableResource(
        "drawable:valdetro_logo",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/valdetro_logo.png", -1, -1),
        )
      )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.valdetro_mark: DrawableResource by lazy { 
      DrawableResource(
        "drawable:valdetro_mark",
        setOf(
          ResourceItem(setOf(),
            "${MD}drawable/valdetro_mark.png", -1, -1),
        )
      )
    }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Reading each property here runs its lazy initializer, and put replaces any entry already
  // stored under that name.
  map.put("valdetro_logo", Res.drawable.valdetro_logo)
  map.put("valdetro_mark", Res.drawable.valdetro_mark)
}
