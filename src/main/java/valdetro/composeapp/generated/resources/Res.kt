package valdetro.composeapp.generated.resources

/** Root of the app's bundled resources; each resource is an extension val on its holder. */
internal object Res {
    object drawable
}
