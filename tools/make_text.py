#!/usr/bin/env python3
"""Writes the string tables EN/FR/IT/DE/ES.bin and sounds.mid into src/main/resources.

String table format (GameScreen.loadStringTable): a big-endian short count, then per string a
big-endian short byte length and the UTF-8 bytes. GameScreen.getString(i) returns "" for an
index the table lacks. Placeholders are "$0".."$9" (GameScreen.formatMessage). Text shown
through wrapText may use "\n" for a line break.

Index -> purpose (screen numbers are MenuScreen.screenState, states are GameScreen.state):
  0  left soft key in play and while a stage loads (opens the pause menu / parks loading)
  1  pause menu title (screen 1); loading parked text (states 11, 13)
  2  pause menu "resume" item (131); left soft key while loading is parked
  3  unused
  4  "Sound: $0" item (screens 1, 5), $0 = string 6 or 7
  5  pause menu "quit stage" item (to screen 21); right soft key at the continue prompt
  6  sound on          7  sound off
  8  left soft key: select / confirm          9  right soft key: back
  10 "press 5" prompt (splash, stage results, screen 24); only key 5 (action 16) answers it
  11 "total" label on the stage results
  12 loading title (states 4, 11, 12, 13)
  13 "Stage $0": loading line and level select items (screen 10), $0 = stage number
  14 stage start message (phase 0)
  15 stage clear message (phase 9, and phase 0 while timers[1] runs)
  16 game over: message in play (phase 4) and title of screen 17
  17 "are you sure?": title of screens 8 and 21, body of screen 7
  18 yes (left soft key)     19 no (right soft key)
  20 continue prompt after losing a life with continues left (phase 5)
  21 body of screen 21: leave the stage?
  22 main menu title (screen 3)
  23 language: title of screen 2, item in options (screen 5)
  24-28 language names EN, FR, IT, DE, ES (screen 2), each in its own language
  29 sound prompt title (screen 19)
  30 sound prompt body, $0 = string 6 or 7, $1 = seconds left
  31 unused
  32 play: main menu item and title of screen 4
  33 "Difficulty: $0" item (screen 5), $0 = string 34, 35 or 36
  34 easy   35 normal   36 hard (the third level, once unlocked)
  37 level select: item on screen 4 and title of screen 10
  38 high scores: main menu item, title of screens 11 and 9 (name entry)
  39 options: main menu item and title of screen 5
  40 error title (screen 22)   41 record store write failure text (screen 22)
  42 help: main menu item and title of screen 6
  43-46 help page names (screen 6) and titles of pages 12, 13, 14, 15
  47 about page text, $0 = MIDlet name, $1 = MIDlet version (page 15, followed by 55)
  48 new game (120)   49 continue saved game (121)
  50 help page 12 text (how to play)
  51 help page 13 text (controls), $0 = string 52
  52 pause key line inserted into 51
  53 unused
  54 help page 14 text (scoring)
  55 closing line after the about text and after the texts of screens 16 and 17
  56 ending title (screen 16)   57 ending text (screen 16)   58 game over text (screen 17)
  59 unused
  60 exit: main menu item, right soft key on the main menu, title of screen 7
  61 more games: main menu item and title of screen 20   62 body of screen 20
  63 body of screen 8: a new game replaces the saved one
  64, 65 unused
  66 name entry label (screen 9)   67 right soft key in name entry: delete
  68 sound prompt question (screen 19)
  69-108 unused
  109 operator score list with no entries (screen 517)
During a stage only the first 33 strings stay loaded (GameScreen.compactStrings), so every
string used in play has an index below 33.

sounds.mid: one Standard MIDI File (format 0). SoundPlayer plays track t from mediaTimes[t]
for trackDelays[t] microseconds. The tempo is 480000 us per quarter at 480 ticks per quarter,
so one tick is one millisecond. Each section starts just after its slice start and ends before
the next one, and sets its own instruments, so a slice never hears another section.
"""

import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, os.pardir, "src", "main", "resources")

COUNT = 110

# Strings per language: index -> text. Missing indices are written as "".
EN = {
    0: "Pause",
    1: "Paused",
    2: "Resume",
    4: "Sound: $0",
    5: "Quit",
    6: "On",
    7: "Off",
    8: "OK",
    9: "Back",
    10: "Press 5",
    11: "Total",
    12: "Loading",
    13: "Stage $0",
    14: "Go!",
    15: "Stage clear!",
    16: "Game Over",
    17: "Are you sure?",
    18: "Yes",
    19: "No",
    20: "Continue?",
    21: "Leave this stage and go back to the menu?",
    22: "Main Menu",
    23: "Language",
    29: "Sound",
    30: "Sound: $0\nStarting in $1",
    32: "Play",
    33: "Difficulty: $0",
    34: "Easy",
    35: "Normal",
    36: "Hard",
    37: "Select Stage",
    38: "High Scores",
    39: "Options",
    40: "Error",
    41: "Your data could not be saved. Free some memory on your phone and try again.",
    42: "Help",
    43: "How to Play",
    44: "Controls",
    45: "Scoring",
    46: "About",
    47: "$0\nVersion $1",
    48: "New Game",
    49: "Continue",
    50: "Fight your way through each stage from left to right. Defeat the enemies in your "
        "way, pick up supplies and beat the boss waiting at the end. You lose a life when "
        "your energy runs out, and the game ends when no lives are left. Your progress is "
        "saved after every stage.",
    51: "4 / 6, Left / Right: move\n2, Up: jump\n5, Fire: attack\n1 / 3: shoot\n"
        "7 / 9: throw a bomb\n8, Down: crouch, or shoot down while jumping\n$0",
    52: "Left soft key: pause menu",
    54: "Defeat enemies to score points. At the end of each stage you get a bonus for every "
        "item you collected, and a higher difficulty adds more. Beat the lowest high score "
        "to put your name in the table.",
    55: "Thanks for playing!",
    56: "Congratulations!",
    57: "Well done! You have cleared every stage and finished the mission. Try a harder "
        "difficulty for a new challenge.",
    58: "You have no lives left. Regroup and try again!",
    60: "Exit",
    61: "More Games",
    62: "Open the catalog of more games in your browser?",
    63: "A new game replaces your saved progress.",
    66: "Enter your name:",
    67: "Delete",
    68: "Play with sound?",
    109: "No scores available.",
}

FR = {
    0: "Pause",
    1: "En pause",
    2: "Reprendre",
    4: "Son\u00a0: $0",
    5: "Quitter",
    6: "Activé",
    7: "Coupé",
    8: "OK",
    9: "Retour",
    10: "Appuyez sur 5",
    11: "Total",
    12: "Chargement",
    13: "Niveau $0",
    14: "Partez\u00a0!",
    15: "Niveau terminé\u00a0!",
    16: "Partie terminée",
    17: "Êtes-vous sûr\u00a0?",
    18: "Oui",
    19: "Non",
    20: "Continuer\u00a0?",
    21: "Quitter ce niveau et revenir au menu\u00a0?",
    22: "Menu principal",
    23: "Langue",
    29: "Son",
    30: "Son\u00a0: $0\nDémarrage dans $1",
    32: "Jouer",
    33: "Difficulté\u00a0: $0",
    34: "Facile",
    35: "Normal",
    36: "Difficile",
    37: "Choix du niveau",
    38: "Meilleurs scores",
    39: "Options",
    40: "Erreur",
    41: "Impossible d'enregistrer vos données. Libérez de la mémoire sur votre téléphone "
        "et réessayez.",
    42: "Aide",
    43: "Comment jouer",
    44: "Commandes",
    45: "Points",
    46: "À propos",
    47: "$0\nVersion $1",
    48: "Nouvelle partie",
    49: "Continuer",
    50: "Traversez chaque niveau de gauche à droite. Battez les ennemis sur votre route, "
        "ramassez des provisions et battez le chef qui vous attend à la fin. Vous perdez une "
        "vie quand votre énergie est épuisée, et la partie se termine quand il ne reste plus "
        "de vies. Votre progression est enregistrée après chaque niveau.",
    51: "4 / 6, Gauche / Droite\u00a0: avancer\n2, Haut\u00a0: sauter\n5, Feu\u00a0: attaquer\n"
        "1 / 3\u00a0: tirer\n7 / 9\u00a0: lancer une bombe\n"
        "8, Bas\u00a0: s'accroupir, ou tirer vers le bas en sautant\n$0",
    52: "Touche gauche\u00a0: menu pause",
    54: "Battez des ennemis pour marquer des points. À la fin de chaque niveau, chaque objet "
        "ramassé rapporte un bonus, et une difficulté plus élevée en ajoute encore. Battez le "
        "plus petit des meilleurs scores pour inscrire votre nom.",
    55: "Merci d'avoir joué\u00a0!",
    56: "Félicitations\u00a0!",
    57: "Bravo\u00a0! Vous avez terminé tous les niveaux et accompli la mission. Essayez une "
        "difficulté plus élevée pour un nouveau défi.",
    58: "Vous n'avez plus de vies. Reprenez des forces et réessayez\u00a0!",
    60: "Quitter",
    61: "Plus de jeux",
    62: "Ouvrir le catalogue d'autres jeux dans le navigateur\u00a0?",
    63: "Une nouvelle partie remplace votre progression enregistrée.",
    66: "Entrez votre nom\u00a0:",
    67: "Effacer",
    68: "Jouer avec le son\u00a0?",
    109: "Aucun score disponible.",
}

IT = {
    0: "Pausa",
    1: "In pausa",
    2: "Riprendi",
    4: "Audio: $0",
    5: "Esci",
    6: "Attivo",
    7: "Spento",
    8: "OK",
    9: "Indietro",
    10: "Premi 5",
    11: "Totale",
    12: "Caricamento",
    13: "Livello $0",
    14: "Via!",
    15: "Livello superato!",
    16: "Partita finita",
    17: "Sei sicuro?",
    18: "Sì",
    19: "No",
    20: "Continuare?",
    21: "Lasciare questo livello e tornare al menu?",
    22: "Menu principale",
    23: "Lingua",
    29: "Audio",
    30: "Audio: $0\nAvvio tra $1",
    32: "Gioca",
    33: "Difficoltà: $0",
    34: "Facile",
    35: "Normale",
    36: "Difficile",
    37: "Scegli livello",
    38: "Punteggi migliori",
    39: "Opzioni",
    40: "Errore",
    41: "Impossibile salvare i dati. Libera un po' di memoria sul telefono e riprova.",
    42: "Aiuto",
    43: "Come si gioca",
    44: "Comandi",
    45: "Punteggio",
    46: "Informazioni",
    47: "$0\nVersione $1",
    48: "Nuova partita",
    49: "Continua",
    50: "Attraversa ogni livello da sinistra a destra. Sconfiggi i nemici sul tuo cammino, "
        "raccogli i rifornimenti e batti il capo che ti aspetta alla fine. Perdi una vita "
        "quando l'energia si esaurisce, e la partita finisce quando non hai più vite. I tuoi "
        "progressi vengono salvati dopo ogni livello.",
    51: "4 / 6, Sinistra / Destra: muoviti\n2, Su: salta\n5, Fuoco: attacca\n1 / 3: spara\n"
        "7 / 9: lancia una bomba\n8, Giù: abbassati, o spara in basso durante il salto\n$0",
    52: "Tasto sinistro: menu pausa",
    54: "Sconfiggi i nemici per fare punti. Alla fine di ogni livello ricevi un bonus per "
        "ogni oggetto raccolto, e una difficoltà più alta ne aggiunge altri. Supera il "
        "punteggio più basso della classifica per inserire il tuo nome.",
    55: "Grazie per aver giocato!",
    56: "Congratulazioni!",
    57: "Ottimo lavoro! Hai superato tutti i livelli e completato la missione. Prova una "
        "difficoltà più alta per una nuova sfida.",
    58: "Non hai più vite. Riorganizzati e riprova!",
    60: "Esci",
    61: "Altri giochi",
    62: "Aprire il catalogo di altri giochi nel browser?",
    63: "Una nuova partita sostituisce i progressi salvati.",
    66: "Inserisci il nome:",
    67: "Cancella",
    68: "Giocare con l'audio?",
    109: "Nessun punteggio disponibile.",
}

DE = {
    0: "Pause",
    1: "Pausiert",
    2: "Weiter",
    4: "Ton: $0",
    5: "Beenden",
    6: "An",
    7: "Aus",
    8: "OK",
    9: "Zurück",
    10: "Drücke 5",
    11: "Gesamt",
    12: "Wird geladen",
    13: "Level $0",
    14: "Los!",
    15: "Level geschafft!",
    16: "Spiel vorbei",
    17: "Bist du sicher?",
    18: "Ja",
    19: "Nein",
    20: "Weiterspielen?",
    21: "Dieses Level verlassen und zum Menü zurückkehren?",
    22: "Hauptmenü",
    23: "Sprache",
    29: "Ton",
    30: "Ton: $0\nStart in $1",
    32: "Spielen",
    33: "Schwierigkeit: $0",
    34: "Leicht",
    35: "Normal",
    36: "Schwer",
    37: "Level wählen",
    38: "Bestenliste",
    39: "Optionen",
    40: "Fehler",
    41: "Deine Daten konnten nicht gespeichert werden. Gib Speicher auf deinem Handy frei "
        "und versuche es erneut.",
    42: "Hilfe",
    43: "Spielanleitung",
    44: "Steuerung",
    45: "Punkte",
    46: "Info",
    47: "$0\nVersion $1",
    48: "Neues Spiel",
    49: "Fortsetzen",
    50: "Kämpfe dich durch jedes Level von links nach rechts. Besiege die Gegner auf deinem "
        "Weg, sammle Vorräte ein und schlage den Boss, der am Ende wartet. Du verlierst ein "
        "Leben, wenn deine Energie aufgebraucht ist, und das Spiel endet, wenn keine Leben "
        "mehr übrig sind. Dein Fortschritt wird nach jedem Level gespeichert.",
    51: "4 / 6, Links / Rechts: laufen\n2, Hoch: springen\n5, Feuer: angreifen\n"
        "1 / 3: schießen\n7 / 9: Bombe werfen\n"
        "8, Runter: ducken, oder im Sprung nach unten schießen\n$0",
    52: "Linke Softtaste: Pausenmenü",
    54: "Besiege Gegner, um Punkte zu sammeln. Am Ende jedes Levels gibt es für jeden "
        "eingesammelten Gegenstand einen Bonus, und eine höhere Schwierigkeit bringt noch "
        "mehr. Schlage den niedrigsten Eintrag der Bestenliste, um deinen Namen einzutragen.",
    55: "Danke fürs Spielen!",
    56: "Glückwunsch!",
    57: "Gut gemacht! Du hast alle Level geschafft und die Mission erfüllt. Versuche eine "
        "höhere Schwierigkeit für eine neue Herausforderung.",
    58: "Du hast keine Leben mehr. Sammle dich und versuche es noch einmal!",
    60: "Beenden",
    61: "Mehr Spiele",
    62: "Den Katalog mit weiteren Spielen im Browser öffnen?",
    63: "Ein neues Spiel ersetzt deinen gespeicherten Fortschritt.",
    66: "Gib deinen Namen ein:",
    67: "Löschen",
    68: "Mit Ton spielen?",
    109: "Keine Punkte vorhanden.",
}

ES = {
    0: "Pausa",
    1: "En pausa",
    2: "Reanudar",
    4: "Sonido: $0",
    5: "Salir",
    6: "Activado",
    7: "Desactivado",
    8: "OK",
    9: "Atrás",
    10: "Pulsa 5",
    11: "Total",
    12: "Cargando",
    13: "Nivel $0",
    14: "¡Adelante!",
    15: "¡Nivel superado!",
    16: "Fin de la partida",
    17: "¿Estás seguro?",
    18: "Sí",
    19: "No",
    20: "¿Continuar?",
    21: "¿Dejar este nivel y volver al menú?",
    22: "Menú principal",
    23: "Idioma",
    29: "Sonido",
    30: "Sonido: $0\nInicio en $1",
    32: "Jugar",
    33: "Dificultad: $0",
    34: "Fácil",
    35: "Normal",
    36: "Difícil",
    37: "Elegir nivel",
    38: "Récords",
    39: "Opciones",
    40: "Error",
    41: "No se han podido guardar los datos. Libera memoria en tu teléfono y vuelve a "
        "intentarlo.",
    42: "Ayuda",
    43: "Cómo jugar",
    44: "Controles",
    45: "Puntuación",
    46: "Acerca de",
    47: "$0\nVersión $1",
    48: "Nueva partida",
    49: "Continuar",
    50: "Avanza por cada nivel de izquierda a derecha. Derrota a los enemigos que te cierran "
        "el paso, recoge suministros y vence al jefe que espera al final. Pierdes una vida "
        "cuando se agota tu energía, y la partida termina cuando no te quedan vidas. Tu "
        "progreso se guarda después de cada nivel.",
    51: "4 / 6, Izquierda / Derecha: moverse\n2, Arriba: saltar\n5, Fuego: atacar\n"
        "1 / 3: disparar\n7 / 9: lanzar una bomba\n"
        "8, Abajo: agacharse, o disparar hacia abajo al saltar\n$0",
    52: "Tecla izquierda: menú de pausa",
    54: "Derrota enemigos para sumar puntos. Al final de cada nivel recibes una bonificación "
        "por cada objeto recogido, y una dificultad mayor añade más. Supera el récord más "
        "bajo para poner tu nombre en la tabla.",
    55: "¡Gracias por jugar!",
    56: "¡Enhorabuena!",
    57: "¡Muy bien! Has superado todos los niveles y cumplido la misión. Prueba una "
        "dificultad mayor para un nuevo desafío.",
    58: "No te quedan vidas. ¡Recupérate y vuelve a intentarlo!",
    60: "Salir",
    61: "Más juegos",
    62: "¿Abrir el catálogo de más juegos en el navegador?",
    63: "Una nueva partida sustituye tu progreso guardado.",
    66: "Escribe tu nombre:",
    67: "Borrar",
    68: "¿Jugar con sonido?",
    109: "No hay puntuaciones.",
}

# Language names are the same in every table: each language in its own words.
NAMES = {24: "English", 25: "Français", 26: "Italiano", 27: "Deutsch", 28: "Español"}


def write_table(code, strings):
    table = dict(NAMES)
    table.update(strings)
    out = bytearray(struct.pack(">h", COUNT))
    for i in range(COUNT):
        data = table.get(i, "").encode("utf-8")
        out += struct.pack(">h", len(data)) + data
    with open(os.path.join(OUT, code + ".bin"), "wb") as f:
        f.write(out)


# ---------------------------------------------------------------- sounds.mid
# Slice starts from SoundPlayer.mediaTimes, in ms (rounded up) and the end of the last slice.
SLICES = [0, 3002, 3503, 4504, 5505, 34797]
LAST_END = 35797
FILE_END = 36500

# A natural minor over several octaves, for runs.
MINOR = [0, 2, 3, 5, 7, 8, 10]
A_MINOR = [45 + 12 * o + s for o in range(5) for s in MINOR]


def build_midi():
    events = []  # (ms, order, bytes); order puts note-offs before note-ons at the same ms

    def program(ms, ch, prog):
        events.append((ms, 0, bytes([0xC0 | ch, prog])))

    def note(ms, dur, key, vel, ch):
        events.append((ms, 2, bytes([0x90 | ch, key, vel])))
        events.append((ms + dur, 1, bytes([0x80 | ch, key, 0])))

    def programs(ms):
        program(ms, 0, 80)   # square lead
        program(ms, 1, 4)    # electric piano
        program(ms, 2, 33)   # finger bass
        program(ms, 3, 48)   # strings

    # Track 0 (0 - 3.1 s): area clear, a rising major arpeggio and a held chord.
    t = SLICES[0] + 1
    programs(t)
    for i, k in enumerate([60, 64, 67, 72, 67, 72, 76]):
        note(t + 4 + i * 160, 140, k, 100, 0)
    note(t + 1200, 1300, 79, 100, 0)
    for k in (60, 64, 67):
        note(t + 1200, 1300, k, 80, 3)
    note(t + 1200, 1300, 48, 100, 2)

    # Track 1 (0.5 s): a short two-note blip.
    t = SLICES[1] + 1
    programs(t)
    note(t + 4, 70, 84, 100, 0)
    note(t + 90, 120, 91, 100, 0)

    # Track 2 (1 s): a falling minor run.
    t = SLICES[2] + 1
    programs(t)
    run = [A_MINOR[i] for i in range(20, 12, -1)]
    for i, k in enumerate(run):
        note(t + 4 + i * 100, 90, k, 100, 0)
    note(t + 4, 850, 33, 90, 2)

    # Track 3 (1 s): a quick rising major scale.
    t = SLICES[3] + 1
    programs(t)
    for i, k in enumerate([72, 74, 76, 77, 79, 81, 83]):
        note(t + 4 + i * 60, 55, k, 100, 0)
    note(t + 4 + 7 * 60, 350, 84, 100, 0)

    # Track 4 (about 29 s): title theme. Fourteen bars of 2 s over a four-chord loop, electric
    # piano arpeggios and a bass line from the start, drums and a lead playing scale runs from
    # bar 5, then a held A minor chord.
    t = SLICES[4] + 5
    programs(t - 4)
    chords = {  # root pitch class (A minor scale degree), bass note, chord notes
        "Am": (0, 45, (57, 60, 64)),
        "F": (5, 41, (53, 57, 60)),
        "C": (2, 48, (55, 60, 64)),
        "G": (6, 43, (55, 59, 62)),
        "Dm": (3, 50, (57, 62, 65)),
    }
    bars = ["Am", "F", "C", "G", "Am", "F", "C", "G", "Dm", "F", "Am", "G", "F", "G"]
    beat = 500
    for b, name in enumerate(bars):
        deg, bass, tones = chords[name]
        start = t + b * 4 * beat
        arp = [0, 1, 2, 1, 0, 1, 2, 1]
        for i, a in enumerate(arp):
            up = 12 if i >= 4 and b % 2 == 1 else 0
            note(start + i * 250, 230, tones[a] + up, 70, 1)
        for i, k in enumerate([bass, bass, bass + 12, bass]):
            note(start + i * beat, 450, k, 95, 2)
        if b >= 4:
            for i in range(8):
                if i % 2 == 0:
                    note(start + i * 250, 100, 36 if i % 4 == 0 else 38, 90, 9)
                note(start + i * 250, 60, 42, 55, 9)
            first = next(j for j, k in enumerate(A_MINOR) if k >= 69 and (j % 7) == deg)
            steps = [0, 1, 2, 3, 4] if b % 2 == 0 else [4, 3, 2, 1, 0]
            for i, s in enumerate(steps[:4]):
                note(start + i * 250, 230, A_MINOR[first + s], 90, 0)
            note(start + 1000, 950, A_MINOR[first + steps[4]], 90, 0)
    end = t + len(bars) * 4 * beat
    for k in (57, 60, 64, 69):
        note(end, 1000, k, 80, 3)
    note(end, 1000, 45, 95, 2)
    note(end, 1000, 69, 90, 0)
    note(end, 150, 49, 90, 9)

    # Track 5 (1 s): stage start / sound on, a short rising call.
    t = SLICES[5] + 1
    programs(t)
    for i, k in enumerate([67, 72, 76]):
        note(t + 4 + i * 120, 110, k, 100, 0)
    note(t + 4 + 360, 450, 79, 100, 0)
    for k in (60, 64, 67):
        note(t + 364, 450, k, 75, 3)

    events.sort(key=lambda e: (e[0], e[1]))
    assert events[-1][0] < LAST_END - 50

    track = bytearray()
    # Tempo: 480000 us per quarter note, so with 480 ticks per quarter one tick is 1 ms.
    track += b"\x00\xff\x51\x03" + (480000).to_bytes(3, "big")
    track += b"\x00\xff\x58\x04\x04\x02\x18\x08"
    now = 0
    for ms, _, data in events:
        track += varlen(ms - now) + data
        now = ms
    track += varlen(FILE_END - now) + b"\xff\x2f\x00"
    header = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 480)
    with open(os.path.join(OUT, "sounds.mid"), "wb") as f:
        f.write(header + b"MTrk" + struct.pack(">I", len(track)) + bytes(track))


def varlen(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def main():
    os.makedirs(OUT, exist_ok=True)
    for code, strings in (("EN", EN), ("FR", FR), ("IT", IT), ("DE", DE), ("ES", ES)):
        write_table(code, strings)
    build_midi()


if __name__ == "__main__":
    main()
