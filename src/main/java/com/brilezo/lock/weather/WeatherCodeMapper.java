package com.brilezo.lock.weather;

/**
 * Maps a weather code of the weather server (the national weather codes: 0 sunny, 1 cloudy,
 * 2 overcast, 3 shower, 4-5 thunderstorm, 6 sleet, 7-12 rain by strength, 13-17 snow by strength,
 * 18 fog, 19 freezing rain, 20 sandstorm, 21-25 rain ranges, 26-28 snow ranges, 29-31 dust and
 * sand, 53 haze) to the weather kind the lock-screen weather panel draws: 0 clear, 1 overcast,
 * 2 cloudy, 3 thunderstorm, 4 rain, 5 heavy rain, 6 snow, 7 heavy snow; -1 for an unknown code.
 */
public final class WeatherCodeMapper {

	private WeatherCodeMapper() {
	}

	public static int mapCode(int serverWeatherCode) {
		switch (serverWeatherCode) {
		case 0:
			return 0;
		case 1:
			return 2;
		case 2:
		case 18:
		case 20:
		case 29:
		case 30:
		case 31:
		case 53:
			return 1;
		case 4:
		case 5:
			return 3;
		case 3:
		case 6:
		case 7:
		case 8:
		case 19:
		case 21:
			return 4;
		case 9:
		case 10:
		case 11:
		case 12:
		case 22:
		case 23:
		case 24:
		case 25:
			return 5;
		case 13:
		case 14:
		case 15:
		case 26:
			return 6;
		case 16:
		case 17:
		case 27:
		case 28:
			return 7;
		default:
			return -1;
		}
	}
}
