/*
 * Builds lazily cached, name-keyed lookup maps on Res, one per resource kind. Only the drawable
 * map gets entries, which come from the generated drawable collector. The string, string-array,
 * plural-string and font maps stay empty, so a lookup by name in them returns null.
 */
package valdetro.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
      val map = mutableMapOf<String, DrawableResource>()
      // Keys are bare names such as "valdetro_logo", without the "drawable:" prefix.
      _collectCommonMainDrawable0Resources(map)
      // The lazy block runs on first access only, and later reads return this same map.
      return@lazy map
    }

internal val Res.allStringResources: Map<String, StringResource>by lazy {
      mutableMapOf<String, StringResource>(
      )
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    by lazy { mutableMapOf<String, StringArrayResource>() }
internal val Res.allPluralStringResources: Map<String, PluralStringResource>by lazy {
      mutableMapOf<String, PluralStringResource>(
      )
    }

internal val Res.allFontResources: Map<String, FontResource>
    by lazy { mutableMapOf<String, FontResource>() }
