/*
 * Holds a fixed catalogue of aircraft profiles, split into one read-only list per family, with
 * each entry built from positional constructor arguments. The lists are independent values with no
 * shared state and no required call order, and the object builds all of them together the first
 * time any of its members is read. Every entry passes its family label as the second argument,
 * matching the list it sits in. Each entry ends with an upper-case key, and no key appears twice
 * across all the lists.
 */
package com.example.droneweather

object AircraftRepository {

    /**
     * In every row where both are set, the sixth argument equals the fifth times about 2.24,
     * rounded to one decimal. For example, 12.0 gives 26.8 and 8.5 gives 19.0, so changing one
     * value of the pair means changing the other.
     */
    val miniSeries = listOf(
        AircraftProfile("Mini 5 Pro", "Mini", 2025, 249, 12.0, 26.8, 16, 22, 23, "MINI5_PRO"),
        AircraftProfile("Mini 4 Pro", "Mini", 2023, 249, 10.7, 23.9, 14, 19, 20, "MINI4_PRO"),
        AircraftProfile("Mini 4K", "Mini", 2024, 246, 10.7, 23.9, 14, 19, 20, "MINI4K"),
        AircraftProfile("Mini 3 Pro", "Mini", 2022, 249, 10.7, 23.9, 14, 19, 20, "MINI3_PRO"),
        AircraftProfile("Mini 3", "Mini", 2022, 248, 10.7, 23.9, 14, 19, 20, "MINI3"),
        AircraftProfile("Mini 2 SE", "Mini", 2023, 246, 10.7, 23.9, 14, 19, 20, "MINI2_SE"),
        AircraftProfile("Mini 2", "Mini", 2020, 242, 8.5, 19.0, 11, 15, 16, "MINI2"),
        AircraftProfile("Mini SE", "Mini", 2021, 249, 8.5, 19.0, 11, 15, 16, "MINI_SE"),
        AircraftProfile("Mavic Mini", "Mini", 2019, 249, 8.0, 17.9, 10, 14, 15, "MAVIC_MINI")
    )

    /**
     * The seventh, eighth and ninth arguments rise in order, and the ninth is always one more than
     * the eighth, as in 16, 22, 23 or 11, 15, 16. This holds in every list here.
     */
    val airSeries = listOf(
        AircraftProfile("Air 3S", "Air", 2024, 724, 12.0, 26.8, 16, 22, 23, "AIR3S"),
        AircraftProfile("Air 3", "Air", 2023, 720, 12.0, 26.8, 16, 22, 23, "AIR3"),
        AircraftProfile("Air 2S", "Air", 2021, 595, 10.7, 23.9, 14, 19, 20, "AIR2S"),
        AircraftProfile("Mavic Air 2", "Air", 2020, 570, 8.5, 19.0, 11, 15, 16, "MAVIC_AIR_2"),
        AircraftProfile("Mavic Air", "Air", 2018, 430, 8.1, 18.1, 10, 14, 15, "MAVIC_AIR")
    )

    val mavicSeries = listOf(
        AircraftProfile("Mavic 4 Pro", "Mavic", 2025, 1063, 12.0, 26.8, 16, 22, 23, "MAVIC4_PRO"),
        AircraftProfile("Mavic 3 Pro Cine", "Mavic", 2023, 963, 12.0, 26.8, 16, 22, 23, "MAVIC3_PRO_CINE"),
        AircraftProfile("Mavic 3 Pro", "Mavic", 2023, 958, 12.0, 26.8, 16, 22, 23, "MAVIC3_PRO"),
        AircraftProfile("Mavic 3 Classic", "Mavic", 2022, 895, 12.0, 26.8, 16, 22, 23, "MAVIC3_CLASSIC"),
        AircraftProfile("Mavic 3 Cine", "Mavic", 2021, 899, 12.0, 26.8, 16, 22, 23, "MAVIC3_CINE"),
        AircraftProfile("Mavic 3", "Mavic", 2021, 895, 12.0, 26.8, 16, 22, 23, "MAVIC3"),
        AircraftProfile("Mavic 2 Pro", "Mavic", 2018, 907, 8.0, 17.9, 10, 14, 15, "MAVIC2_PRO"),
        AircraftProfile("Mavic 2 Zoom", "Mavic", 2018, 905, 8.0, 17.9, 10, 14, 15, "MAVIC2_ZOOM"),
        AircraftProfile("Mavic Pro Platinum", "Mavic", 2017, 734, 10.0, 22.4, 13, 18, 19, "MAVIC_PRO_PLATINUM"),
        AircraftProfile("Mavic Pro", "Mavic", 2016, 734, 10.0, 22.4, 13, 18, 19, "MAVIC_PRO")
    )

    /**
     * Phantom 2, Vision, Vision+, FC40 and Phantom 1 pass null for the fifth and sixth arguments
     * but keep the three integers, so code reading these profiles has to accept a missing pair.
     */
    val phantomSeries = listOf(
        AircraftProfile("Phantom 4 Pro V2.0", "Phantom", 2018, 1375, 10.0, 22.4, 13, 18, 19, "PHANTOM4_PRO_V2"),
        AircraftProfile("Phantom 4 Pro", "Phantom", 2016, 1388, 10.0, 22.4, 13, 18, 19, "PHANTOM4_PRO"),
        AircraftProfile("Phantom 4 Advanced", "Phantom", 2017, 1368, 10.0, 22.4, 13, 18, 19, "PHANTOM4_ADVANCED"),
        AircraftProfile("Phantom 4", "Phantom", 2016, 1380, 10.0, 22.4, 13, 18, 19, "PHANTOM4"),
        AircraftProfile("Phantom 3 Professional", "Phantom", 2015, 1280, 10.0, 22.4, 12, 17, 18, "PHANTOM3_PRO"),
        AircraftProfile("Phantom 3 Advanced", "Phantom", 2015, 1280, 10.0, 22.4, 12, 17, 18, "PHANTOM3_ADVANCED"),
        AircraftProfile("Phantom 3 4K", "Phantom", 2016, 1280, 10.0, 22.4, 12, 17, 18, "PHANTOM3_4K"),
        AircraftProfile("Phantom 3 Standard", "Phantom", 2015, 1216, 10.0, 22.4, 12, 17, 18, "PHANTOM3_STANDARD"),
        AircraftProfile("Phantom 2 Vision+", "Phantom", 2014, 1242, null, null, 9, 13, 14, "PHANTOM2_VISION_PLUS"),
        AircraftProfile("Phantom 2 Vision", "Phantom", 2013, 1160, null, null, 9, 13, 14, "PHANTOM2_VISION"),
        AircraftProfile("Phantom 2", "Phantom", 2013, 1000, null, null, 9, 13, 14, "PHANTOM2"),
        AircraftProfile("Phantom FC40", "Phantom", 2014, 1200, null, null, 8, 12, 13, "PHANTOM_FC40"),
        AircraftProfile("Phantom 1", "Phantom", 2013, 1000, null, null, 8, 12, 13, "PHANTOM1")
    )

    val avataFpvSeries = listOf(
        AircraftProfile("Avata 2", "Avata / FPV", 2024, 377, 10.7, 23.9, 14, 19, 20, "AVATA2"),
        AircraftProfile("Avata", "Avata / FPV", 2022, 410, 10.7, 23.9, 14, 19, 20, "AVATA"),
        AircraftProfile("DJI FPV", "Avata / FPV", 2021, 795, 10.8, 24.2, 15, 20, 21, "DJI_FPV")
    )

    val inspireSeries = listOf(
        AircraftProfile("Inspire 3", "Inspire", 2023, 3995, 12.0, 26.8, 17, 23, 24, "INSPIRE3"),
        AircraftProfile("Inspire 2", "Inspire", 2016, 3440, 10.0, 22.4, 14, 19, 20, "INSPIRE2"),
        AircraftProfile("Inspire 1 Pro / RAW", "Inspire", 2015, 3400, 10.0, 22.4, 13, 18, 19, "INSPIRE1_PRO_RAW"),
        AircraftProfile("Inspire 1", "Inspire", 2014, 2935, 10.0, 22.4, 13, 18, 19, "INSPIRE1")
    )

    /**
     * The Flip entry uses the family label "Neo", so grouping by that label puts it with the Neo
     * models.
     */
    val neoSeries = listOf(
        AircraftProfile("Neo 2", "Neo", 2025, 151, 10.7, 23.9, 13, 18, 19, "NEO2"),
        AircraftProfile("Neo", "Neo", 2024, 135, 8.0, 17.9, 9, 13, 14, "NEO"),
        AircraftProfile("Flip", "Neo", 2025, 249, 10.7, 23.9, 14, 19, 20, "FLIP")
    )

    /**
     * Tello also lacks the fifth and sixth values. The Flame Wheel rows set only the name, family,
     * third argument and key, and Custom Aircraft drops the third argument too.
     */
    val legacyCustomSeries = listOf(
        AircraftProfile("Spark", "Legacy & Custom", 2017, 300, 10.0, 22.4, 11, 15, 16, "SPARK"),
        AircraftProfile("Tello", "Legacy & Custom", 2018, 80, null, null, 4, 7, 8, "TELLO"),
        AircraftProfile("Flame Wheel F450", "Legacy & Custom", 2012, null, null, null, null, null, null, "FLAME_WHEEL_F450"),
        AircraftProfile("Flame Wheel F550", "Legacy & Custom", 2012, null, null, null, null, null, null, "FLAME_WHEEL_F550"),
        AircraftProfile("Custom Aircraft", "Legacy & Custom", null, null, null, null, null, null, null, "CUSTOM_AIRCRAFT")
    )
}
