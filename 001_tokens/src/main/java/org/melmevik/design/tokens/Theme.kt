package org.melmevik.design.tokens

/**
 * The fully-resolved colour and effect tokens for one scheme/style/contrast combination. Every
 * colour field is an ARGB Int. [translucent] flags translucent surfaces.
 *
 * Effects are carried as explicit values (ring width, radius scale, shadows, font family and the
 * raised/dropdown/dialog shadow lists) so reading them needs no further resolution.
 */
class Theme(
    val scheme: Scheme,
    val style: Style,
    val contrast: Contrast,
    val translucent: Boolean,

    val ringWidth: Float,
    val radiusScale: Float,
    val shadowsEnabled: Boolean,
    val fontFamily: String,

    val bgWell: Int,
    val bgPage: Int,
    val bgChrome: Int,
    val bgSurface: Int,
    val bgControl: Int,
    val bgOverlay: Int,

    val textPrimary: Int,
    val textSecondary: Int,
    val textLink: Int,
    val textDisabled: Int,

    val borderSubtle: Int,
    val borderControl: Int,
    val borderSelected: Int,

    val accentSolid: Int,
    val accentOnSolid: Int,
    val accentRing: Int,

    val statusDangerSolid: Int,
    val statusDangerOnSolid: Int,
    val statusDangerText: Int,
    val statusDangerSubtle: Int,
    val statusDangerBorder: Int,
    val statusSuccessSolid: Int,
    val statusSuccessOnSolid: Int,
    val statusSuccessText: Int,
    val statusSuccessSubtle: Int,
    val statusSuccessBorder: Int,
    val statusWarningSolid: Int,
    val statusWarningOnSolid: Int,
    val statusWarningText: Int,
    val statusWarningSubtle: Int,
    val statusWarningBorder: Int,
    val statusInfoSolid: Int,
    val statusInfoOnSolid: Int,
    val statusInfoText: Int,
    val statusInfoSubtle: Int,
    val statusInfoBorder: Int,

    val stateHover: Int,
    val statePressed: Int,
    val stateFillHover: Int,
    val stateFillPressed: Int,

    val scrim: Int,

    val shadowColor: Int,
    val shadowRaised: List<ShadowLayer>,
    val shadowDropdown: List<ShadowLayer>,
    val shadowDialog: List<ShadowLayer>,
)
