/*
 * Maps a numeric language identifier to a fixed English display name through one switch, and
 * returns an empty string for any value the switch does not list. The names are literal strings
 * rather than resources. The numbers follow a visible layout: variants of one language usually
 * differ by multiples of 1024. For example, 1025, 2049 and 3073 are three Arabic variants, and
 * each leaves 1 when divided by 1024.
 */
package com.ralnevio.documentreader.api.enums;

import android.content.Context;

public class LanguageNames {
    public static String getLanguageName(Context context, int lcid) {
        // Case order has no meaning because Java forbids duplicate case labels, so each value
        // appears once and the grouping by language is only for reading.
        switch (lcid) {
            case 1078:
                return "Afrikaans";
            case 1052:
                return "Albanian";
            case 1025:
                return "Arabic (Saudi Arabia)";
            // 2049 is 1025 + 1024, and the Arabic country variants keep stepping by 1024 up to
            // 16385 for Qatar, sixteen values in all.
            case 2049:
                return "Arabic (Iraq)";
            case 3073:
                return "Arabic (Egypt)";
            case 4097:
                return "Arabic (Libya)";
            case 5121:
                return "Arabic (Algeria)";
            case 6145:
                return "Arabic (Morocco)";
            case 7169:
                return "Arabic (Tunisia)";
            case 8193:
                return "Arabic (Oman)";
            case 9217:
                return "Arabic (Yemen)";
            case 10241:
                return "Arabic (Syria)";
            case 11265:
                return "Arabic (Jordan)";
            case 12289:
                return "Arabic (Lebanon)";
            case 13313:
                return "Arabic (Kuwait)";
            case 14337:
                return "Arabic (U.A.E.)";
            case 15361:
                return "Arabic (Bahrain)";
            case 16385:
                return "Arabic (Qatar)";
            case 1067:
                return "Armenian";
            // Azeri Cyrillic 2092 is Azeri Latin 1068 plus 1024, so the step can select a script
            // as well as a country.
            case 2092:
                return "Azeri (Cyrillic)";
            case 1068:
                return "Azeri (Latin)";
            case 1069:
                return "Basque";
            case 1059:
                return "Belarusian";
            case 1026:
                return "Bulgarian";
            case 1027:
                return "Catalan";
            case 1028:
                return "Chinese (Taiwan)";
            // The remainder alone does not pick one name: 1028, 2052, 3076, 4100 and 5124 all
            // leave 4 modulo 1024 yet name different regions, so the full value is needed.
            case 2052:
                return "Chinese";
            case 3076:
                return "Chinese (HongKong S.A.R.)";
            case 4100:
                return "Chinese (Singapore)";
            case 5124:
                return "Chinese (Macao S.A.R.)";
            case 1050:
                return "Croatian";
            case 1029:
                return "Czech";
            case 1030:
                return "Danish";
            case 1125:
                return "Divehi";
            case 1043:
                return "Dutch (Netherlands)";
            case 2067:
                return "Dutch (Belgium)";
            // English runs from 1033 for the United States up to 13321 for the Philippines, and
            // 13321 = 1033 + 12 * 1024.
            case 1033:
                return "English (United States)";
            case 2057:
                return "English (United Kingdom)";
            case 3081:
                return "English (Australia)";
            case 10249:
                return "English (Belize)";
            case 4105:
                return "English (Canada)";
            case 9225:
                return "English (Caribbean)";
            case 6153:
                return "English (Ireland)";
            case 8201:
                return "English (Jamaica)";
            case 5129:
                return "English (New Zealand)";
            case 13321:
                return "English (Philippines)";
            case 7177:
                return "English (South Africa)";
            case 11273:
                return "English (Trinidad)";
            case 12297:
                return "English (Zimbabwe)";
            case 1061:
                return "Estonian";
            case 1080:
                return "Faeroese";
            case 1065:
                return "Farsi";
            case 1035:
                return "Finnish";
            case 1036:
                return "French (France)";
            case 2060:
                return "French (Belgium)";
            case 3084:
                return "French (Canada)";
            case 5132:
                return "French (Luxembourg)";
            case 6156:
                return "French (Monaco)";
            case 4108:
                return "French (Switzerland)";
            case 1071:
                return "FYRO Macedonian";
            case 1110:
                return "Galician";
            case 1079:
                return "Georgian";
            // German 1031, 2055, 3079, 4103 and 5127 all leave 7 modulo 1024; only the multiple of
            // 1024 selects the country.
            case 1031:
                return "German (Germany)";
            case 3079:
                return "German (Austria)";
            case 5127:
                return "German (Liechtenstein)";
            case 4103:
                return "German (Luxembourg)";
            case 2055:
                return "German (Switzerland)";
            case 1032:
                return "Greek";
            case 1095:
                return "Gujarati";
            case 1037:
                return "Hebrew";
            case 1081:
                return "Hindi (India)";
            case 1038:
                return "Hungarian";
            case 1039:
                return "Icelandic";
            case 1057:
                return "Indonesian";
            case 1040:
                return "Italian (Italy)";
            case 2064:
                return "Italian (Switzerland)";
            case 1041:
                return "Japanese";
            case 1099:
                return "Kannada";
            case 1087:
                return "Kazakh";
            case 1111:
                return "Konkani";
            case 1042:
                return "Korean";
            case 1088:
                return "Kyrgyz (Cyrillic)";
            case 1062:
                return "Latvian";
            case 1063:
                return "Lithuanian";
            case 1086:
                return "Malay (Malaysia)";
            case 2110:
                return "Malay (Brunei Darussalam)";
            case 1102:
                return "Marathi";
            case 1104:
                return "Mongolian (Cyrillic)";
            // Bokmal 1044 and Nynorsk 2068 are also 1024 apart, so the step can separate written
            // forms of one language.
            case 1044:
                return "Norwegian (Bokmal)";
            case 2068:
                return "Norwegian (Nynorsk)";
            case 1045:
                return "Polish";
            // Brazil has the lower value here, and Portugal 2070 is 1046 + 1024.
            case 1046:
                return "Portuguese (Brazil)";
            case 2070:
                return "Portuguese (Portugal)";
            case 1094:
                return "Punjabi";
            // Zero is a listed case and returns Latin, so an identifier left at its default int
            // value does not fall through to the empty string.
            case 0:
                return "Latin";
            case 1047:
                return "Rhaeto-Romanic";
            case 1048:
                return "Romanian";
            case 1049:
                return "Russian";
            case 1103:
                return "Sanskrit";
            // Serbian Cyrillic 3098 and Serbian Latin 2074 both leave 26 modulo 1024, the same
            // remainder as Croatian 1050.
            case 3098:
                return "Serbian (Cyrillic)";
            case 2074:
                return "Serbian (Latin)";
            case 1051:
                return "Slovak";
            case 1060:
                return "Slovenian";
            // Spanish has the most entries, twenty: 1034 and 3082 are the two sort orders, and the
            // country variants go on in steps of 1024 up to 20490 for Puerto Rico, which is 1034 +
            // 19 * 1024.
            case 3082:
                return "Spanish (International Sort)";
            case 1034:
                return "Spanish (Traditional Sort)";
            case 11274:
                return "Spanish (Argentina)";
            case 16394:
                return "Spanish (Bolivia)";
            case 13322:
                return "Spanish (Chile)";
            case 9226:
                return "Spanish (Colombia)";
            case 5130:
                return "Spanish (Costa Rica)";
            case 7178:
                return "Spanish (Dominican Republic)";
            case 12298:
                return "Spanish (Ecuador)";
            case 17418:
                return "Spanish (El Salvador)";
            case 4106:
                return "Spanish (Guatemala)";
            case 18442:
                return "Spanish (Honduras)";
            case 2058:
                return "Spanish (Mexico)";
            case 19466:
                return "Spanish (Nicaragua)";
            case 6154:
                return "Spanish (Panama)";
            case 15370:
                return "Spanish (Paraguay)";
            case 10250:
                return "Spanish (Peru)";
            case 20490:
                return "Spanish (Puerto Rico)";
            case 14346:
                return "Spanish (Uruguay)";
            case 8202:
                return "Spanish (Venezuela)";
            case 1089:
                return "Swahili";
            case 1053:
                return "Swedish";
            // Swedish (Finland) 2077 is Swedish 1053 plus 1024.
            case 2077:
                return "Swedish (Finland)";
            case 1114:
                return "Syriac";
            case 1064:
                return "Tajik (Cyrillic)";
            case 1097:
                return "Tamil";
            case 1092:
                return "Tatar";
            case 1098:
                return "Telugu";
            case 1054:
                return "Thai (Thailand)";
            case 1055:
                return "Turkish";
            case 1090:
                return "Turkmen";
            case 1058:
                return "Ukrainian";
            case 1056:
                return "Urdu";
            case 1091:
                return "Uzbek (Latin)";
            // Uzbek Cyrillic 2115 is Uzbek Latin 1091 plus 1024.
            case 2115:
                return "Uzbek (Cyrillic)";
            case 1066:
                return "Vietnamese";
            // Any other value, including negative numbers, returns an empty string instead of
            // throwing, so callers should treat an empty result as unknown.
            default:
                return "";
        }
    }
}
